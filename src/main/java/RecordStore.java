/**
 * The game's record store: a small wrapper over the MIDP record store that
 * reads and writes records by id and never throws a checked exception.
 */
public class RecordStore {
	private javax.microedition.rms.RecordStore store;

	/** Opens the named store, creating it when it does not exist yet. */
	public RecordStore(String name) {
		try {
			store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
		} catch (javax.microedition.rms.RecordStoreException ex) {
			store = null;
		}
	}

	/** Returns the record with the given id, or null when it is absent. */
	public byte[] read(int id) {
		if (store == null || id < 1) {
			return null;
		}
		try {
			if (id >= store.getNextRecordID()) {
				return null;
			}
			return store.getRecord(id);
		} catch (javax.microedition.rms.RecordStoreException ex) {
			return null;
		}
	}

	/** Sets the record with the given id, first adding empty records up to it when it does not exist yet. */
	public void write(int id, byte[] data) {
		if (store == null || id < 1) {
			return;
		}
		try {
			if (id < store.getNextRecordID()) {
				store.setRecord(id, data, 0, data.length);
				return;
			}
			while (store.getNextRecordID() < id) {
				store.addRecord(new byte[0], 0, 0);
			}
			store.addRecord(data, 0, data.length);
		} catch (javax.microedition.rms.RecordStoreException ex) {
		}
	}
}
