/*
 * Maps one row of the entries table onto ContentValues and back. CREATE_STATEMENT and fields give
 * the column order: getValues writes the five data columns, plus _id on request, and populate
 * reads them back by position. The positional reads depend on the cursor's columns following the
 * order of fields.
 */
package org.alsalin.massimol.liberovocab.models;

import android.content.ContentValues;
import android.database.Cursor;

public class EntryModel extends BaseModel {

	public static final String CREATE_STATEMENT =
			"CREATE TABLE entries ("+
				"_id INTEGER PRIMARY KEY, "+
				"file_id NUMERIC, "+
				"entry_id TEXT, "+
				"translation_id TEXT, "+
				"mistaken NUMERIC, "+
				"test_mode NUMERIC)";
	public static final String[] fields = {
		"_id",
		"file_id",
		"entry_id",
		"translation_id",
		"mistaken",
		"test_mode"
	};
	
	/**
	 * The empty constructor leaves -1 and null here until populate or the setters fill them.
	 */
	private long mFileId = -1;
	private String mEntryId = null;
	private String mTranslationId = null;
	private int mMistaken = -1;
	private int mTestMode = -1;

	public EntryModel() {}
	
	public EntryModel(long id, long fileId, String entryId, String translationId, int mistaken, int testMode) {
		super(id);
		setFileId(fileId);
		setEntryId(entryId);
		setTranslationId(translationId);
		setMistaken(mistaken);
		setTestMode(testMode);
	}
	
	public long getFileId() {
		return mFileId;
	}

	public void setFileId(long fileId) {
		this.mFileId = fileId;
	}

	public String getEntryId() {
		return mEntryId;
	}

	public void setEntryId(String entryId) {
		this.mEntryId = entryId;
	}

	public String getTranslationId() {
		return mTranslationId;
	}

	public void setTranslationId(String translationId) {
		this.mTranslationId = translationId;
	}

	public int getMistaken() {
		return mMistaken;
	}

	public void setMistaken(int mistaken) {
		this.mMistaken = mistaken;
	}

	@Override
	public ContentValues getValues(boolean withId) {
		// The parent adds _id only when withId is true.
		ContentValues values = super.getValues(withId);
		values.put("file_id", getFileId());
		values.put("entry_id", getEntryId());
		values.put("translation_id", getTranslationId());
		values.put("mistaken", getMistaken());
		values.put("test_mode", getTestMode());
		return values;
	}
	
	@Override
	public EntryModel populate(Cursor cursor, boolean withId) {
		super.populate(cursor, withId);
		int offset = 0;
		// Without _id the cursor starts at file_id, so every index shifts down by one. With withId
		// false, file_id is read from column 0 and test_mode from column 4 instead of 5.
		if (withId) { setId(cursor.getLong(0)); } else { offset = 1; }
		setFileId(cursor.getLong(1-offset));
		setEntryId(cursor.getString(2-offset));
		setTranslationId(cursor.getString(3-offset));
		setMistaken(cursor.getInt(4-offset));
		setTestMode(cursor.getInt(5-offset));
		return this;
	}

	public int getTestMode() {
		return mTestMode;
	}

	public void setTestMode(int testMode) {
		this.mTestMode = testMode;
	}
	
}
