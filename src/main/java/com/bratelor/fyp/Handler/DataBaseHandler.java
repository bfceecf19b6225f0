/*
 * Keeps recording metadata in a single SQLite table, Recordings, through one lazily created
 * SQLiteOpenHelper instance. addRecording, updateRecording and deleteRecording each raise the
 * static dataSetChanged flag, and so do schema creation and upgrade. Readers run raw SELECTs and
 * copy each cursor row, column by column by name, into a new RecordingRecord, returning an empty
 * list when nothing matches. Every data method is synchronized on the instance, so calls run one
 * at a time; addRecording and deleteRecording close the connection afterwards, and the next
 * getWritableDatabase() or getReadableDatabase() call reopens it.
 */
package com.bratelor.fyp.Handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bratelor.fyp.Activity.MainActivity;
import com.bratelor.fyp.Database.RecordingRecord;

import java.util.ArrayList;
import java.util.List;

public class DataBaseHandler extends SQLiteOpenHelper {

	// Database Version
	private static final int		DATABASE_VERSION	= 2;

	// Database Name
	private static final String		DATABASE_NAME		= "MyDB";

	/**
	 * The one shared instance, created on the first getInstance() call.
	 */
	private static DataBaseHandler	dataBaseHandler;

	/**
	 * Within this class it is only ever set to true; clearing it is left to callers of
	 * setDataSetChanged.
	 */
	public static boolean			dataSetChanged		= false;

	/**
	 * Passes version 2 to SQLiteOpenHelper; raising DATABASE_VERSION makes onUpgrade run, which
	 * drops Recordings and discards every stored row.
	 */
	private DataBaseHandler(Context c) {
		super(c, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static DataBaseHandler getInstance() {
		if (dataBaseHandler == null) {
			// Built with MainActivity.activity as its Context; later calls return this same object
			// whatever activity is current.
			dataBaseHandler = new DataBaseHandler(MainActivity.activity);
		}
		return dataBaseHandler;
	}

	public static boolean getDataSetChanged() {
		return dataSetChanged;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		setDataSetChanged(true);
		// ID is INTEGER PRIMARY KEY, so SQLite assigns it on insert; addRecording never supplies
		// it.
		String CREATE_RECORDINGS_TABLE = "CREATE TABLE Recordings ("
				+ "ID INTEGER PRIMARY KEY," + "FileName TEXT,"
				+ "FilePath TEXT," + "CreationDate INTEGER,"
				+ "RunTime INTEGER," + "Tag TEXT," + "Size INTEGER,"
				+ "SampleRate INTEGER," + "ReminderDate TEXT,"
				+ "ReminderTime TEXT," + "Reminder INTEGER,"
				+ "Uploaded INTEGER," + "Mp3 INTEGER" + ");";
		db.execSQL(CREATE_RECORDINGS_TABLE);
	}

	public static void setDataSetChanged(boolean dataSetChanged) {
		DataBaseHandler.dataSetChanged = dataSetChanged;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The upgrade does not look at oldVersion or newVersion: the table is always dropped and
		// rebuilt empty.
		setDataSetChanged(true);
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS Recordings");

		// Create tables again
		onCreate(db);
	}

	/**
	 * Stores every column except ID, which SQLite assigns. Any exception is printed and logged and
	 * the method returns normally, so callers get no sign of a failed insert.
	 */
	public synchronized void addRecording(RecordingRecord recordingRecord) {
		try {
			setDataSetChanged(true);
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();

			values.put("FileName", recordingRecord.getFileName());
			values.put("FilePath", recordingRecord.getFilePath());
			values.put("CreationDate", recordingRecord.getCreationDate());
			values.put("RunTime", recordingRecord.getRunTime());
			values.put("Size", recordingRecord.getSize());
			values.put("SampleRate", recordingRecord.getSampleRate());
			values.put("Tag", recordingRecord.getTag());
			values.put("Reminder", recordingRecord.getReminder());
			values.put("ReminderDate", recordingRecord.getReminderDate());
			values.put("ReminderTime", recordingRecord.getReminderTime());
			values.put("Uploaded", recordingRecord.getUploaded());
			values.put("Mp3", recordingRecord.getMp3());

			if (db != null) {
				db.insert("Recordings", null, values);
				// The connection is closed after each insert. getWritableDatabase() reopens it on
				// the next call. The methods are synchronized, so no query meets it closed.
				db.close(); // Closing database connection
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Database", "Error Adding Recording " + e.getMessage());
		}
	}

	/**
	 * Reads every row. ID is fetched as text and parsed with Integer.parseInt; CreationDate,
	 * RunTime and Size are INTEGER columns read back as strings through the cursor. An empty table
	 * gives an empty list.
	 */
	public synchronized List<RecordingRecord> getAllRecordings() {

		List<RecordingRecord> recordingsList = new ArrayList<RecordingRecord>();

		String selectQuery = "SELECT  * FROM Recordings";

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = null;
		if (db != null) {
			cursor = db.rawQuery(selectQuery, null);
		}

		if (cursor != null && cursor.moveToFirst()) {
			do {
				RecordingRecord recordingRecord = new RecordingRecord();

				recordingRecord.setID(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("ID"))));

				recordingRecord.setFileName(cursor.getString(cursor
						.getColumnIndex("FileName")));
				recordingRecord.setFilePath(cursor.getString(cursor
						.getColumnIndex("FilePath")));

				recordingRecord.setCreationDate(cursor.getString(cursor
						.getColumnIndex("CreationDate")));
				recordingRecord.setRunTime(cursor.getString(cursor
						.getColumnIndex("RunTime")));

				recordingRecord.setSize(cursor.getString(cursor
						.getColumnIndex("Size")));
				recordingRecord.setSampleRate(cursor.getInt(cursor
						.getColumnIndex("SampleRate")));

				recordingRecord.setReminder(cursor.getInt(cursor
						.getColumnIndex("Reminder")));
				recordingRecord.setReminderDate(cursor.getString(cursor
						.getColumnIndex("ReminderDate")));

				recordingRecord.setReminderTime(cursor.getString(cursor
						.getColumnIndex("ReminderTime")));
				recordingRecord.setUploaded(cursor.getInt(cursor
						.getColumnIndex("Uploaded")));
				recordingRecord.setMp3(cursor.getInt(cursor
						.getColumnIndex("Mp3")));

				recordingRecord.setTag(cursor.getString(cursor
						.getColumnIndex("Tag")));

				recordingsList.add(recordingRecord);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return recordingsList;
	}

	/**
	 * Returns one entry per distinct Tag value, including the empty string when some recording has
	 * it. The query has no ORDER BY, so the list order is whatever SQLite returns.
	 */
	public synchronized List<String> getAllTags() {
		List<String> list = new ArrayList<String>();

		String selectQuery = "SELECT DISTINCT Tag FROM Recordings";

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = null;
		if (db != null) {
			cursor = db.rawQuery(selectQuery, null);
		}

		if (cursor != null && cursor.moveToFirst()) {
			do {
				list.add(cursor.getString(cursor.getColumnIndex("Tag")));

			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	/**
	 * COUNT(Tag) counts the rows whose Tag equals the argument exactly. The value is bound as a
	 * parameter; String.valueOf turns a null tag into the text "null".
	 */
	public synchronized int getTagCount(String tag) {
		String selectQuery = "SELECT COUNT(Tag) FROM Recordings WHERE Tag = ?";

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = null;
		if (db != null) {
			cursor = db.rawQuery(selectQuery,
					new String[] { String.valueOf(tag) });
		}

		// returning count
		cursor.moveToFirst();

		// A COUNT query yields exactly one row, so after moveToFirst column 0 holds the count; for
		// example, three recordings tagged "Work" give 3. The value is read once for the log and
		// again for the return.
		Log.e("Count", cursor.getInt(0) + " " + tag);

		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	public synchronized int getRecordingsCount() {
		String countQuery = "SELECT  COUNT(*) FROM Recordings";
		// This is the only reader here that opens the readable database; the others call
		// getWritableDatabase().
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = null;
		if (db != null) {
			cursor = db.rawQuery(countQuery, null);
		}

		// Read the count before the cursor is closed
		int count = 0;
		// Stays 0 when the database or cursor is missing or no row comes back.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
		}

		return count;
	}

	/**
	 * Matches by ID and overwrites all twelve other columns from the record, so the record must be
	 * fully populated, for example one obtained from getAllRecordings. Returns the number of rows
	 * changed, 0 when no row has that ID. The connection is left open.
	 */
	public synchronized int updateRecording(RecordingRecord recordingRecord) {
		int affectedRows = 0;
		setDataSetChanged(true);
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("FileName", recordingRecord.getFileName());
		values.put("FilePath", recordingRecord.getFilePath());
		values.put("CreationDate", recordingRecord.getCreationDate());
		values.put("RunTime", recordingRecord.getRunTime());
		values.put("Size", recordingRecord.getSize());
		values.put("SampleRate", recordingRecord.getSampleRate());
		values.put("Tag", recordingRecord.getTag());
		values.put("Reminder", recordingRecord.getReminder());
		values.put("ReminderTime", recordingRecord.getReminderTime());
		values.put("ReminderDate", recordingRecord.getReminderDate());
		values.put("Uploaded", recordingRecord.getUploaded());
		values.put("Mp3", recordingRecord.getMp3());

		if (db != null) {
			affectedRows = db.update("Recordings", values, "ID = ?",
					new String[] { String.valueOf(recordingRecord.getID()) });
		}

		return affectedRows;
	}

	/**
	 * Deletes only by ID, so the other fields of the record are not used, and then closes the
	 * connection.
	 */
	public synchronized void deleteRecording(RecordingRecord recordingRecord) {
		setDataSetChanged(true);
		SQLiteDatabase db = this.getWritableDatabase();
		if (db != null) {
			db.delete("Recordings", "ID = ?",
					new String[] { String.valueOf(recordingRecord.getID()) });
			db.close();
		}
		// Debug Start
		// Get a generic trace for the stack
		StackTraceElement[] traces;
		traces = Thread.currentThread().getStackTrace();

		// Get a trace for the previous stack frame (the caller)
		StackTraceElement myCaller = traces[3];

		// Logs the method name found at stack frame index 3, the frame the existing comment takes
		// to be the caller.
		Log.e("Delete Recording", myCaller.getMethodName());
		// Debug End
	}

	/**
	 * Returns recordings in exactly this tag whose FileName contains query anywhere. For example,
	 * query "meet" with tag "Work" matches "Team meeting" tagged "Work". An empty query matches
	 * every name in the tag, and a % or _ inside query acts as a LIKE wildcard.
	 */
	public synchronized List<RecordingRecord> getAllRecordings(String query, String tag) {
		List<RecordingRecord> recordingsList = new ArrayList<RecordingRecord>();

		String selectQuery = "SELECT  * FROM Recordings WHERE " + "FileName"
				+ " like ? and Tag = ?";

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = null;
		if (db != null) {
			cursor = db.rawQuery(selectQuery, new String[] {
					"%" + query + "%", String.valueOf(tag) });
		}

		if (cursor != null && cursor.moveToFirst()) {
			do {
				RecordingRecord recordingRecord = new RecordingRecord();

				recordingRecord.setID(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("ID"))));

				recordingRecord.setFileName(cursor.getString(cursor
						.getColumnIndex("FileName")));
				recordingRecord.setFilePath(cursor.getString(cursor
						.getColumnIndex("FilePath")));

				recordingRecord.setCreationDate(cursor.getString(cursor
						.getColumnIndex("CreationDate")));
				recordingRecord.setRunTime(cursor.getString(cursor
						.getColumnIndex("RunTime")));

				recordingRecord.setSize(cursor.getString(cursor
						.getColumnIndex("Size")));
				recordingRecord.setSampleRate(cursor.getInt(cursor
						.getColumnIndex("SampleRate")));

				recordingRecord.setReminder(cursor.getInt(cursor
						.getColumnIndex("Reminder")));
				recordingRecord.setReminderDate(cursor.getString(cursor
						.getColumnIndex("ReminderDate")));

				recordingRecord.setReminderTime(cursor.getString(cursor
						.getColumnIndex("ReminderTime")));
				recordingRecord.setUploaded(cursor.getInt(cursor
						.getColumnIndex("Uploaded")));
				recordingRecord.setMp3(cursor.getInt(cursor
						.getColumnIndex("Mp3")));

				recordingRecord.setTag(cursor.getString(cursor
						.getColumnIndex("Tag")));

				recordingsList.add(recordingRecord);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return recordingsList;
	}

	/**
	 * Returns only the recordings whose Tag equals the argument exactly; the empty-tag group is
	 * fetched with "".
	 */
	public synchronized List<RecordingRecord> getAllRecordings(String tag) {
		List<RecordingRecord> recordingsList = new ArrayList<RecordingRecord>();

		String selectQuery = "SELECT  * FROM Recordings WHERE Tag = ?";

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = null;
		if (db != null) {
			cursor = db.rawQuery(selectQuery,
					new String[] { String.valueOf(tag) });
		}

		if (cursor != null && cursor.moveToFirst()) {
			do {
				RecordingRecord recordingRecord = new RecordingRecord();

				recordingRecord.setID(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("ID"))));

				recordingRecord.setFileName(cursor.getString(cursor
						.getColumnIndex("FileName")));
				recordingRecord.setFilePath(cursor.getString(cursor
						.getColumnIndex("FilePath")));

				recordingRecord.setCreationDate(cursor.getString(cursor
						.getColumnIndex("CreationDate")));
				recordingRecord.setRunTime(cursor.getString(cursor
						.getColumnIndex("RunTime")));

				recordingRecord.setSize(cursor.getString(cursor
						.getColumnIndex("Size")));
				recordingRecord.setSampleRate(cursor.getInt(cursor
						.getColumnIndex("SampleRate")));

				recordingRecord.setReminder(cursor.getInt(cursor
						.getColumnIndex("Reminder")));
				recordingRecord.setReminderDate(cursor.getString(cursor
						.getColumnIndex("ReminderDate")));

				recordingRecord.setReminderTime(cursor.getString(cursor
						.getColumnIndex("ReminderTime")));
				recordingRecord.setUploaded(cursor.getInt(cursor
						.getColumnIndex("Uploaded")));
				recordingRecord.setMp3(cursor.getInt(cursor
						.getColumnIndex("Mp3")));

				recordingRecord.setTag(cursor.getString(cursor
						.getColumnIndex("Tag")));

				recordingsList.add(recordingRecord);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return recordingsList;
	}

	/**
	 * Callers must pass an existing ID: with no matching row, get(0) on the empty list throws
	 * IndexOutOfBoundsException. ID is the primary key, so at most one row is collected.
	 */
	public synchronized RecordingRecord getRecording(int ID) {
		List<RecordingRecord> recordingsList = new ArrayList<RecordingRecord>();

		// The int is concatenated into the SQL text, unlike the other lookups, which bind their
		// values as parameters.
		String selectQuery = "SELECT  * FROM Recordings WHERE ID = " + ID;

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = null;
		if (db != null) {
			cursor = db.rawQuery(selectQuery, null);
		}

		if (cursor != null && cursor.moveToFirst()) {
			do {
				RecordingRecord recordingRecord = new RecordingRecord();

				recordingRecord.setID(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("ID"))));

				recordingRecord.setFileName(cursor.getString(cursor
						.getColumnIndex("FileName")));
				recordingRecord.setFilePath(cursor.getString(cursor
						.getColumnIndex("FilePath")));

				recordingRecord.setCreationDate(cursor.getString(cursor
						.getColumnIndex("CreationDate")));
				recordingRecord.setRunTime(cursor.getString(cursor
						.getColumnIndex("RunTime")));

				recordingRecord.setSize(cursor.getString(cursor
						.getColumnIndex("Size")));
				recordingRecord.setSampleRate(cursor.getInt(cursor
						.getColumnIndex("SampleRate")));

				recordingRecord.setReminder(cursor.getInt(cursor
						.getColumnIndex("Reminder")));
				recordingRecord.setReminderDate(cursor.getString(cursor
						.getColumnIndex("ReminderDate")));

				recordingRecord.setReminderTime(cursor.getString(cursor
						.getColumnIndex("ReminderTime")));
				recordingRecord.setUploaded(cursor.getInt(cursor
						.getColumnIndex("Uploaded")));
				recordingRecord.setMp3(cursor.getInt(cursor
						.getColumnIndex("Mp3")));

				recordingRecord.setTag(cursor.getString(cursor
						.getColumnIndex("Tag")));

				recordingsList.add(recordingRecord);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return recordingsList.get(0);
	}

	/**
	 * Same substring match on FileName as the two-argument getAllRecordings, but across all tags;
	 * for example, "memo" matches "memo1" and "Voice memo".
	 */
	public synchronized List<RecordingRecord> getAllRecordingsFromQuery(String query) {
		List<RecordingRecord> recordingsList = new ArrayList<RecordingRecord>();

		String selectQuery = "SELECT  * FROM Recordings WHERE " + "FileName"
				+ " like ?";

		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = null;
		if (db != null) {
			cursor = db.rawQuery(selectQuery,
					new String[] { "%" + query + "%" });
		}
		if (cursor != null && cursor.moveToFirst()) {
			do {
				RecordingRecord recordingRecord = new RecordingRecord();

				recordingRecord.setID(Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("ID"))));

				recordingRecord.setFileName(cursor.getString(cursor
						.getColumnIndex("FileName")));
				recordingRecord.setFilePath(cursor.getString(cursor
						.getColumnIndex("FilePath")));

				recordingRecord.setCreationDate(cursor.getString(cursor
						.getColumnIndex("CreationDate")));
				recordingRecord.setRunTime(cursor.getString(cursor
						.getColumnIndex("RunTime")));

				recordingRecord.setSize(cursor.getString(cursor
						.getColumnIndex("Size")));
				recordingRecord.setSampleRate(cursor.getInt(cursor
						.getColumnIndex("SampleRate")));

				recordingRecord.setReminder(cursor.getInt(cursor
						.getColumnIndex("Reminder")));
				recordingRecord.setReminderDate(cursor.getString(cursor
						.getColumnIndex("ReminderDate")));

				recordingRecord.setReminderTime(cursor.getString(cursor
						.getColumnIndex("ReminderTime")));
				recordingRecord.setUploaded(cursor.getInt(cursor
						.getColumnIndex("Uploaded")));
				recordingRecord.setMp3(cursor.getInt(cursor
						.getColumnIndex("Mp3")));

				recordingRecord.setTag(cursor.getString(cursor
						.getColumnIndex("Tag")));
				recordingsList.add(recordingRecord);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		return recordingsList;
	}

}
