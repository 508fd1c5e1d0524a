import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * Settings and named values kept in record stores, one record per (name, value) pair, and the
 * phone's back and select keys.
 */
public class RecordStorage {
	/**
	 * 0 off, 1 on.
	 */
	static int soundSetting = 0;

	static boolean isBackKey(int action, int keyCode) {
		return keyCode == -7;
	}

	static boolean isSelectKey(int action, int keyCode) {
		return keyCode == -6;
	}

	/**
	 * Appends one record per pair to the store, creating it. Failures are ignored.
	 */
	static void saveScores(String store, String[] names, int[] values) {
		try {
			RecordStore records = RecordStore.openRecordStore(store, true);
			for (int i = 0; i < names.length; ++i) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream output = new DataOutputStream(bytes);
				output.writeUTF(names[i]);
				output.writeInt(values[i]);
				byte[] data = bytes.toByteArray();
				records.addRecord(data, 0, data.length);
			}
			records.closeRecordStore();
		}
		catch(Exception e) {
		}
	}

	/**
	 * Fills the arrays with at most count records: the highest values first when sorted (equal
	 * values in the store's order), else the first ones in the store's order. Places past the
	 * records found, and all of them where there is no store, keep what they held.
	 */
	static void loadScores(String store, String[] names, int[] values, int count, boolean sorted) {
		try {
			RecordStore records = RecordStore.openRecordStore(store, false);
			int filled = 0;
			for (int id = 1; id < records.getNextRecordID(); ++id) {
				byte[] data;
				try {
					data = records.getRecord(id);
				}
				catch(InvalidRecordIDException e) {
					continue;
				}
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
				String name = input.readUTF();
				int value = input.readInt();
				int place = filled;
				while (sorted && place > 0 && value > values[place - 1]) {
					--place;
				}
				if (place >= count) {
					continue;
				}
				if (filled < count) {
					++filled;
				}
				for (int i = filled - 1; i > place; --i) {
					names[i] = names[i - 1];
					values[i] = values[i - 1];
				}
				names[place] = name;
				values[place] = value;
			}
			records.closeRecordStore();
		}
		catch(Exception e) {
		}
	}

	static void clearStore(String store) {
		try {
			RecordStore.deleteRecordStore(store);
		}
		catch(Exception e) {
		}
	}
}
