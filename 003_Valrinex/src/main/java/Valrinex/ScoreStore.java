/*
 * Persists a skill setting and a per-skill level and score in an RMS record store. Record kinds
 * are told apart by their first byte, and integers are stored as four big-endian bytes. open must
 * succeed first, since selectRecord and saveScore use the store directly. save writes the skill
 * record, then selectRecord loads or prepares the score record for that skill; saveScore
 * overwrites or adds that record, and readScore reads it from memory.
 */
package Valrinex;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class ScoreStore {

	private RecordStore store;
	/**
	 * A value of 0 means no matching record, so the next write adds one; RMS record ids start at
	 * 1.
	 */
	private int recordId = 0;
	/**
	 * Tag 1 sits at byte 0 and the skill level at bytes 1 to 4.
	 */
	private byte[] recordBuffer = new byte[5];
	private int scoreRecordId;
	/**
	 * Tag 2 comes first, then the skill level at byte 1, the level at byte 5 and the score at byte
	 * 9.
	 */
	private byte[] scoreBuffer;

	public ScoreStore() {
		recordBuffer[0] = 1;
		writeInt(recordBuffer, 1, 0);
		scoreRecordId = 0;
		scoreBuffer = new byte[13];
		scoreBuffer[0] = 2;
		writeInt(scoreBuffer, 1, 0);
	}

	boolean open() {
		try {
			store = RecordStore.openRecordStore("JumbuckFootballScores", true);
		} catch (RecordStoreException e) {
		}
		if (store == null) {
			return false;
		}
		try {
			recordId = 0;
			RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
			while (enumeration.hasNextElement()) {
				int id = enumeration.nextRecordId();
				// The first record of size 5 with tag 1 is reused, and its bytes are left in
				// recordBuffer.
				if (store.getRecordSize(id) != recordBuffer.length
						|| store.getRecord(id, recordBuffer, 0) != recordBuffer.length || recordBuffer[0] != 1) {
					continue;
				}
				recordId = id;
				break;
			}
			enumeration.destroy();
		} catch (RecordStoreException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	boolean save(int skillLevel) {
		writeInt(recordBuffer, 1, skillLevel);
		writeInt(scoreBuffer, 1, skillLevel);
		if (store == null) {
			return false;
		}
		try {
			if (recordId == 0) {
				recordId = store.addRecord(recordBuffer, 0, recordBuffer.length);
			} else {
				store.setRecord(recordId, recordBuffer, 0, recordBuffer.length);
			}
		} catch (RecordStoreException e) {
			System.out.println("RecordStoreException");
			e.printStackTrace();
			return false;
		}

		selectRecord(skillLevel);
		return true;

	}

	boolean selectRecord(int skillLevel) {
		try {
			scoreRecordId = 0;
			RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
			while (enumeration.hasNextElement()) {
				int id = enumeration.nextRecordId();
				// Each candidate is read into scoreBuffer, so a mismatch can leave stray bytes
				// there.
				if (store.getRecordSize(id) != scoreBuffer.length
						|| store.getRecord(id, scoreBuffer, 0) != scoreBuffer.length || scoreBuffer[0] != 2
						|| readInt(scoreBuffer, 1) != skillLevel) {
					continue;
				}
				scoreRecordId = id;
				enumeration.destroy();
				return true;
			}
			enumeration.destroy();
		} catch (RecordStoreException e) {
			e.printStackTrace();
			return false;
		}

		// With no match, the buffer is rebuilt with level and score 0, and scoreRecordId stays 0
		// so that saveScore adds the record.
		scoreBuffer[0] = 2;
		writeInt(scoreBuffer, 1, skillLevel);
		writeInt(scoreBuffer, 5, 0);
		writeInt(scoreBuffer, 9, 0);
		return true;

	}

	private int readInt(byte[] bytes, int index) {
		// Masking with 0xff undoes sign extension; for example, bytes 0, 0, 1, 44 give 300.
		int value = (bytes[index + 0] & 0xff) << 24 | (bytes[index + 1] & 0xff) << 16 |
		(bytes[index + 2] & 0xff) << 8 | (bytes[index + 3] & 0xff);
		return value;
	}

	private void writeInt(byte[] bytes, int index, int value) {
		bytes[index + 0] = (byte) ((value >> 24) & 0xff);
		bytes[index + 1] = (byte) ((value >> 16) & 0xff);
		bytes[index + 2] = (byte) ((value >> 8) & 0xff);
		bytes[index + 3] = (byte) ((value >> 0) & 0xff);
	}

	boolean saveScore(int level, int score) {
		writeInt(scoreBuffer, 5, level);
		writeInt(scoreBuffer, 9, score);
		try {
			if (scoreRecordId == 0) {
				scoreRecordId = store.addRecord(scoreBuffer, 0, scoreBuffer.length);
			} else {
				store.setRecord(scoreRecordId, scoreBuffer, 0, scoreBuffer.length);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	int readScore() {
		return readInt(scoreBuffer, 5);
	}
}
