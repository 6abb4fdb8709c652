/*
 * Wraps one device record store that is opened, or created, by name. Every failure is printed and
 * swallowed, so callers never see an exception. If opening fails the store stays null and later
 * calls only print errors.
 */
package unnamed;

public final class RmsStore {
	private javax.microedition.rms.RecordStore store;

	public RmsStore(String storeName) {
		this.store = null;
		try {
			this.store = javax.microedition.rms.RecordStore.openRecordStore(storeName, true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void writeRecord(byte[] data) {
		try {
			this.store.addRecord(data, 0, data.length);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns 0 when the store is not open.
	 */
	public final int size() {
		try {
			return this.store.getNumRecords();
		} catch (Exception ex) {
			ex.printStackTrace();
			return 0;
		}
	}

	/**
	 * Returns null when the device lists no record stores or the read fails, so callers must check
	 * for null.
	 */
	public final byte[] readRecord(int recordId) {
		if (javax.microedition.rms.RecordStore.listRecordStores() != null) {
			try {
				return this.store.getRecord(recordId);
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
		System.out.println("没有任何记录！");
		return null;
	}

	public final void writeRecord(int recordId, byte[] data) {
		try {
			this.store.setRecord(recordId, data, 0, data.length);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void close() {
		try {
			this.store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
