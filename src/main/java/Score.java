/*
 * Holds the current score and the top score with its name in static fields; getHighScore loads
 * them from record 1 of the Santa record store and postScore writes them back, each opening and
 * closing the store per call.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Score {
    static int score;
    static int highScore;
    static String name = "";

    // the top score is one record in the phone's record store: "<score> <name>"
    public static void getHighScore() {
        try {
            RecordStore store = RecordStore.openRecordStore("Santa", true);
            if (store.getNumRecords() > 0) {
                String record = new String(store.getRecord(1));
                int space = record.indexOf(' ');
                // Splits at the first space, so "40 Bob" gives 40 and "Bob"; with no record both
                // fields keep their values.
                highScore = Integer.parseInt(record.substring(0, space));
                name = record.substring(space + 1);
            }
            store.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    public static void postScore(int score, String name) {
        try {
            byte[] record = (score + " " + name).getBytes();
            RecordStore store = RecordStore.openRecordStore("Santa", true);
            // Once record 1 exists it is overwritten, so each save replaces the last one.
            if (store.getNumRecords() > 0)
                store.setRecord(1, record, 0, record.length);
            else
                store.addRecord(record, 0, record.length);
            store.closeRecordStore();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }
}
