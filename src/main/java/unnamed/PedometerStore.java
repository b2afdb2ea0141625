/*
 * Keeps one step total per calendar day in the "PEDWPMIDLET" record store. Each record holds a
 * short year, a byte month, a byte day and an int step count, in that order. writeRecord replaces
 * the record for a date or adds one, pruning records outside the current week when the store
 * already holds seven. The readers find a day's record with the same date filter and read the
 * count after skipping the date fields. Every public method opens the store by name and closes it
 * before returning, so no handle is held between calls.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class PedometerStore {

	/**
	 * Replaces today's stored total with steps rather than adding to it.
	 */
	public static final void saveSteps(int steps) throws RecordStoreException {
		int[] date = DateUtil.dateParts(System.currentTimeMillis());
		writeRecord(steps, date[0], date[1], date[2]);
	}
	
	public static final void writeRecord(int steps, int year, int month, int day) throws RecordStoreException {
		// The true flag creates the store if it does not exist yet.
		RecordStore recordStore = RecordStore.openRecordStore("PEDWPMIDLET", true);
		int recordId = findRecordId(recordStore, year, month, day);
		byte[] recordData = null;
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			// This eight-byte layout is what the filters and readRecordValue read back, field by
			// field in the same order.
			dos.writeShort((short)year);
			dos.writeByte((byte)month);
			dos.writeByte((byte)day);
			dos.writeInt(steps);
			dos.flush();
			recordData = bos.toByteArray();
			dos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// recordData stays null only when serialising threw, and then nothing is written.
		// The store is closed also when a write throws, for example when it is full.
		try {
			if (recordId != -1 &&  recordData != null) {
				// An existing record for the date is overwritten in place, so each date keeps at
				// most one record.
				recordStore.setRecord(recordId, recordData, 0, recordData.length);
			} else if (recordData != null) {
				// The store keeps one week of days; drop records outside the current week before adding
				if (recordStore.getNumRecords() == 7) {
					// Pruning runs only when the count is exactly seven. If none of the seven
					// falls outside the week, the add below still goes ahead.
					int[] oldIds = findOldRecordIds(recordStore, (short) year, (byte) month, (byte) day);
					for (int i = 0; i != oldIds.length; i++) {
						recordStore.deleteRecord(oldIds[i]);
					}
				}
				recordStore.addRecord(recordData, 0, recordData.length);
			}
		} finally {
			recordStore.closeRecordStore();
		}
	}
	
	/**
	 * A day with no record reads as 0 steps.
	 */
	public static final int getTodayValue() throws RecordStoreException {
		int[] date = DateUtil.dateParts(System.currentTimeMillis());
		int value = readRecordValue(date[0], date[1], date[2]);
		if (value == -1) {
			value = 0;
		}
		return value;
	}
	
	/**
	 * Returns -1 when the date has no record, so callers can tell a missing day from a stored
	 * zero.
	 */
	private static final int readRecordValue(int year, int month, int day) throws RecordStoreException {
		RecordStore recordStore = RecordStore.openRecordStore("PEDWPMIDLET", true);
		int recordId = findRecordId(recordStore, year, month, day);
		int steps = -1;
		
		if (recordId != -1) {
			byte[] recordData = recordStore.getRecord(recordId);
			ByteArrayInputStream bis = new ByteArrayInputStream(recordData);
			DataInputStream dis = new DataInputStream(bis);

			try {
	            // Skips the year, month and day to reach the step count.
	            dis.readShort();
				dis.readByte();
				dis.readByte();
				steps = dis.readInt();
				dis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		recordStore.closeRecordStore();
		return steps;
	}
	
	/**
	 * Fills seven slots, each day going to slot (7 - i + dow) % 7. If dow is 3, today (i 0) goes
	 * to slot 3, yesterday to slot 2, and six days back to slot 4. Missing days stay 0.
	 */
	public static final int[] getWeekValues() throws RecordStoreException {
		int[] results = new int[7];
		int[] date = DateUtil.dateParts(System.currentTimeMillis());
		// Noon, so whole days back still land on their own date after a daylight saving change.
		long timestamp = DateUtil.dateMillis((short) date[0], (byte) date[1], (byte) date[2]) + 12 * 60 * 60 * 1000L;
		int dow = DateUtil.weekday(timestamp);
		
		for (int i = 0; i != 7; i++) {
			date = DateUtil.dateParts(timestamp - (i * 24 * 60 * 60 * 1000L));
			int value = readRecordValue(date[0], date[1], date[2]);
			if (value == -1) {
				value = 0;
			}
			results[(7 - i + dow) % 7] = value;
		}
		return results;
	}
	
	/**
	 * Counts the six days before today that have a record, whatever their step count. Today is not
	 * included, so the result ranges from 0 to 6.
	 */
	public static final int countActiveDays() throws RecordStoreException {
		int result = 0;
		int[] date = DateUtil.dateParts(System.currentTimeMillis());
		// Noon, as in getWeekValues.
		long timestamp = DateUtil.dateMillis((short) date[0], (byte) date[1], (byte) date[2]) + 12 * 60 * 60 * 1000L;
		for (int i = 1; i != 7; i++) {
			date = DateUtil.dateParts(timestamp - (i * 24 * 60 * 60 * 1000L));
			if (readRecordValue(date[0], date[1], date[2]) != -1) {
				result += 1;
			}
		}
		return result;
	}
	
	/**
	 * Returns the id of the first record whose date fields match, or -1. A store error is printed
	 * and also gives -1.
	 */
	private static final int findRecordId(RecordStore recordStore, final int year, final int month, final int day) {
		int recordId = -1;
		RecordFilter filter = new RecordFilter() {
			public final boolean matches(byte[] candidate) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(candidate));
	
				try {
					short recordYear = dis.readShort();
					byte recordMonth = dis.readByte();
					byte recordDay = dis.readByte();
					dis.close();
	
					// Java promotes the short and byte fields to int, so year 2024 compares equal
					// to the stored short 2024.
					if (year == recordYear && month == recordMonth && day == recordDay) {
						return true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return false;
			}
		};
		try {
			RecordEnumeration recordEnumeration = recordStore.enumerateRecords(filter, null, false);
			if (recordEnumeration.hasNextElement()) {
				recordId = recordEnumeration.nextRecordId();
			}
			recordEnumeration.destroy();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return recordId;
	}

	/**
	 * Selects records dated after the given day or seven or more days before it. For day 10 this
	 * keeps days 4 to 10 and selects everything else.
	 */
	private static final int[] findOldRecordIds(RecordStore recordStore,
			short year, byte month, byte day) {
		final long now = DateUtil.dateMillis(year, month, day);
		// Noon of the day seven days back, which a daylight saving hour does not move to another day.
		final long cutoff = now - (7 * 24 * 60 * 60 * 1000L) + 12 * 60 * 60 * 1000L;
		
		RecordFilter filter = new RecordFilter() {
			public final boolean matches(byte[] candidate) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(candidate));
	
				try {
					short year = dis.readShort();
					byte month = dis.readByte();
					byte day = dis.readByte();
					dis.close();
	
					// Record dates are converted with the same dateMillis as now, so a record for
					// the given day compares equal to now and is kept.
					long timestamp = DateUtil.dateMillis(year, month, day);
	                if (timestamp > now) {
	                	return true;
	                }
	                if (timestamp <= cutoff) {
	                	return true;
	                }
				} catch (IOException e) {
					e.printStackTrace();
				}
				return false;
			}
		};
		
		int[] results = null;
		try {
			RecordEnumeration recordEnumeration = recordStore.enumerateRecords(filter, null, false);
			// The array is sized from the enumeration's own count, so each match gets one slot.
			// The only caller runs this with seven records in the store, which a byte index
			// covers.
			results = new int[recordEnumeration.numRecords()];
			byte ind = 0;
			while (recordEnumeration.hasNextElement()) {
				results[ind++] = recordEnumeration.nextRecordId();
			}
			recordEnumeration.destroy();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return results;
	}
}
