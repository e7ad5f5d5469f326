/*
 * Keeps the high-score table in memory. It is read once from the record store by the first
 * getInstance, and again after every save. save works on a new thread: it makes sure record 1
 * exists, appends the entry from HighScoreScreen, and rewrites record 1 with the name when asked.
 * It then reads the ranked table back and reports success or failure to
 * HighScoreScreen.sendResult. records is replaced whole, never changed in place.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The score database, an RMS record store. Each record holds two UTF strings: record 1 the
 * remembered name (and an empty number), every later one a saved entry, name and number.
 */
public final class ScoreStore implements Runnable {
    private static final String STORE = "scores";
    private static ScoreStore instance;
    /** Four elements an entry: Integer rank, Byte level, String name, String number. */
    public Vector records = new Vector();
    /** The name kept by the last save(true). */
    String name = "";
    private boolean remember;

    public static ScoreStore getInstance() {
        if (instance == null) {
            instance = new ScoreStore();
            try {
                // Opening with false creates nothing on a read, so the store first appears with
                // the first save.
                RecordStore rs = RecordStore.openRecordStore(STORE, false);
                try {
                    instance.read(rs);
                } finally {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
                // no store yet, or it can't be read: no entries and no name
            }
        }
        return instance;
    }

    /** Stores HighScoreScreen's name and number in a thread of its own; remember keeps the name. */
    public void save(boolean remember) {
        this.remember = remember;
        new Thread(this).start();
    }

    public void run() {
        boolean saved = true;
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            try {
                byte[] b = pack("", "");
                // In a new store the next id is 1, so an empty placeholder becomes record 1 and
                // the first entry gets id 2; record 1 then only ever holds the name.
                if (rs.getNextRecordID() == 1) rs.addRecord(b, 0, b.length);
                b = pack(HighScoreScreen.getName(), HighScoreScreen.getNumber());
                rs.addRecord(b, 0, b.length);
                if (remember) {
                    b = pack(HighScoreScreen.getName(), "");
                    // setRecord replaces record 1, so only the latest remembered name is kept.
                    rs.setRecord(1, b, 0, b.length);
                }
                read(rs);
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            saved = false;
        }
        // The result is sent on both paths, so the screen hears back even when the add is refused.
        HighScoreScreen.sendResult(saved);
    }

    private static byte[] pack(String name, String number) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.writeUTF(name);
        out.writeUTF(number);
        return b.toByteArray();
    }

    /**
     * Reads the name and ranks the entries by number, largest first, earlier saves first among
     * equal numbers; records gets the five best, then the latest entry when it ranks lower.
     */
    private void read(RecordStore rs) throws IOException, RecordStoreException {
        Vector sorted = new Vector();
        String[] latest = null;
        for (int id = 1; id < rs.getNextRecordID(); id++) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
            String[] entry = {in.readUTF(), in.readUTF()};
            if (id == 1) {
                name = entry[0];
                continue;
            }
            int i = 0;
            while (i < sorted.size() && value((String[]) sorted.elementAt(i)) >= value(entry)) i++;
            sorted.insertElementAt(entry, i);
            latest = entry;
        }
        Vector v = new Vector();
        for (int i = 0; i < sorted.size(); i++) {
            String[] entry = (String[]) sorted.elementAt(i);
            // Ranks count every entry. With numbers 5, 9, 2, 7, 3, 8, 1, the latest, 1, follows
            // the five best with rank 7, and 2, at rank 6, is left out.
            if (i < 5 || entry == latest) {
                v.addElement(new Integer(i + 1));
                v.addElement(new Byte((byte) 0)); // the program has no levels of play
                v.addElement(entry[0]);
                v.addElement(entry[1]);
            }
        }
        records = v;
    }

    private static int value(String[] entry) {
        // A number that is not a decimal int throws, which getInstance and run catch as a failed
        // read.
        return Integer.parseInt(entry[1]);
    }
}
