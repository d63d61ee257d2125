package brisavo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The high scores, kept in the record store so that they last from one run to the next.
 */
public class Progress {
    static final String storeName = "brisavo";

    /** Five scores, highest first, 0 where none. */
    int[] highScores = new int[5];

    static Progress load() {
        Progress progress = new Progress();
        try {
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int a = 0; a < progress.highScores.length; a++) {
                    progress.highScores[a] = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // Without a readable store the table starts empty.
        }
        return progress;
    }

    void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int a = 0; a < highScores.length; a++) {
                out.writeInt(highScores[a]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(storeName, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // A store that cannot be written keeps the scores for this run only.
        }
    }
}
