/*
 * Stores LogEntry objects as rows of the calllogs table in the database handed out by
 * DatabaseHelper. Dates are stored as text in the dateFormat pattern: getValues formats them on
 * the way in, and loadEntry parses them on the way out. saveLogEntry inserts or updates depending
 * on whether the entry already has an id, and writes the new row id back onto an inserted entry.
 * getLogEntries and getTotalDurationByCallType both walk a cursor, close it, and throw
 * CallLogException when the query returns no cursor.
 */
package com.dorvalia.churchill.dialer.calllog.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvalia.churchill.dialer.calllog.dao.ICallLogDao;
import com.dorvalia.churchill.dialer.calllog.exceptions.CallLogException;
import com.dorvalia.churchill.dialer.calllog.model.LogEntry;
import com.dorvalia.churchill.persistence.DatabaseHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class CallLogDaoImpl implements ICallLogDao {
	
	private static final String TABLE_CALLLOGS="calllogs";
	
    public static final String KEY_ID = "id";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_LOG_DATE = "logDate";
 
    private static final String[] ALL_COLUMNS =
   { KEY_ID, KEY_NUMBER, KEY_TYPE, KEY_DURATION, KEY_LOG_DATE};
    
    private static final String[] DURATION_COLUMN = {KEY_DURATION};
    
    private static final String DATABASE_ERROR = "DAO exception";
    
    /**
     * Second precision: any millisecond part of a Date is dropped when it is formatted and comes
     * back as zero after parsing.
     */
    private final  DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
    
    private SQLiteDatabase mDb;
	
    public CallLogDaoImpl() {
    	// The database handle is taken once, at construction, and kept for the life of this DAO.
    	mDb = DatabaseHelper.getDb();
    }
    
	@Override
	public LogEntry[] getLogEntries() throws CallLogException {
		
        // Distinct query, newest first. The text dates sort in time order because their fields run
        // from year down to second at fixed widths.
        Cursor cursor = mDb.query(true,TABLE_CALLLOGS,ALL_COLUMNS,
        		null, null, null, null, KEY_LOG_DATE + " desc" , null);
		
        if (cursor == null) {
            throw new CallLogException(DATABASE_ERROR);
        }
		
        int counter = 0;
        // The array is sized from the row count up front, so counter ends exactly at its length
        // once moveToNext has visited every row.
        LogEntry [] logEntriesArr = new LogEntry[cursor.getCount()];
        
        while(cursor.moveToNext()){
        	logEntriesArr[counter++] = loadEntry(cursor);
        }
        
        cursor.close();
        
        return logEntriesArr;
	}

	/**
	 * Builds one entry from the cursor's current row; the caller positions the cursor. A date that
	 * fails to parse is logged and left null, while the other fields are kept.
	 */
	private LogEntry loadEntry(Cursor cursor) {
		
        LogEntry logEntry = new LogEntry();
        
        logEntry.setLogId(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_ID)));
        logEntry.setLogNumber(cursor.getString(cursor.getColumnIndexOrThrow(KEY_NUMBER)));
        logEntry.setLogType(cursor.getString(cursor.getColumnIndexOrThrow(KEY_TYPE)));     
        logEntry.setLogDuration(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DURATION)));
        
        try {
        	logEntry.setLogDate(dateFormat.parse(cursor.getString(cursor.getColumnIndex(KEY_LOG_DATE))));
        } catch (ParseException e) {
        	e.printStackTrace();
        }
        
        return logEntry;
    }

	@Override
	public long getTotalDurationByCallType(String type) throws CallLogException
	{
		// Reads only the duration column of rows whose type matches. The type is bound as a
		// selection argument.
		Cursor cursor = mDb.query(false, TABLE_CALLLOGS,
				                         DURATION_COLUMN,
				                         KEY_TYPE + "=?",
				                         new String[] { String.valueOf(type) },
				                         null,
				                         null,
				                         KEY_LOG_DATE + " desc", 
				                         null);
		
		if(cursor == null)
		{
			throw new CallLogException(DATABASE_ERROR);
		}
		
		long value = 0;
		while(cursor.moveToNext())
		{
			String duration = cursor.getString(cursor.getColumnIndexOrThrow(KEY_DURATION));
			// Calls that never connected are saved with an empty duration, which is skipped
			// instead of parsed. For example, rows "1500", "" and "2500" give 4000.
			if(!duration.equals(""))
			{
				value += Long.parseLong(duration);
			}
		}
		
		cursor.close();
		return value;
	}

	@Override
	public LogEntry saveLogEntry(LogEntry logEntry) {
		// An entry without an id has never been stored, so it is inserted and receives the new row
		// id. Otherwise the row with its id is overwritten.
		if(isNew(logEntry))
		{
			Long id = mDb.insert(TABLE_CALLLOGS, null, getValues(logEntry));
			logEntry.setLogId(id);
		}
		else
		{
			String selection = KEY_ID + "='" + logEntry.getLogId() + "'";
			mDb.update(TABLE_CALLLOGS, getValues(logEntry), selection, null);
		}	
		return logEntry;
	}

	private boolean isNew(LogEntry logEntry)
	{
		return logEntry.getLogId() == null;
	}
	
	/**
	 * The id column is left out, so inserts let the database assign it and updates keep the
	 * existing one. The entry's log date must be set, because it is formatted unconditionally.
	 */
	private ContentValues getValues(LogEntry logEntry) {
	   ContentValues values = new ContentValues();
	   values.put(KEY_NUMBER, logEntry.getLogNumber());
	   values.put(KEY_TYPE, logEntry.getLogType());
	   values.put(KEY_DURATION, logEntry.getLogDuration());
	   values.put(KEY_LOG_DATE, dateFormat.format(logEntry.getLogDate()));
	   return values;
	 }

	@Override
	public void removeAllEntries() {
		// No where clause, so every row of the table is deleted.
		mDb.delete(TABLE_CALLLOGS, null, null);
	}

	@Override
	public void removeLogEntry(Long id) {
		// Deletes the row whose id matches; if no row matches, nothing changes.
		String selection = "id=" + id;
		mDb.delete(TABLE_CALLLOGS, selection, null);
	}
}
