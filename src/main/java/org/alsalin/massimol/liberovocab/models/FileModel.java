/*
 * Maps one row of the files table, a name and an opened flag, onto ContentValues and back from a
 * Cursor, in the column order of fields.
 */
package org.alsalin.massimol.liberovocab.models;

import android.content.ContentValues;
import android.database.Cursor;

public class FileModel extends BaseModel {

	public static final String CREATE_STATEMENT = 
			"CREATE TABLE files ("+
				"_id INTEGER PRIMARY KEY, "+
				"name TEXT, "+
				"opened NUMERIC)";
	public static final String[] fields = {
		"_id",
		"name",
		"opened"
	};
	
	private String mName;
	private int mOpened;
	
	public FileModel(long id, String name, int opened) {
		super(id);
		setName(name);
		setOpened(opened);
	}
	
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public int getOpened() {
		return mOpened;
	}

	public void setOpened(int opened) {
		this.mOpened = opened;
	}

	@Override
	public ContentValues getValues(boolean withId) {
		ContentValues values = super.getValues(withId);
		values.put("name", getName());
		values.put("opened", getOpened());
		return values;
	}
	
	@Override
	public FileModel populate(Cursor cursor, boolean withId) {
		super.populate(cursor, withId);
		// A null cursor returns null before any column is read.
		if (cursor == null) return null;
		int offset = 0;
		// Without _id the name comes from column 0 and opened from column 1.
		if (withId) { setId(cursor.getLong(0)); } else { offset = 1; }
		setName(cursor.getString(1-offset));
		setOpened(cursor.getInt(2-offset));
		return this;
	}
}
