/*
 * Base for row models: keeps the row id, turns a model into ContentValues for a database write and
 * fills it from a Cursor whose column 0 is _id. Subclasses extend getValues and populate and call
 * these first.
 */
package org.alsalin.massimol.liberovocab.models;

import android.content.ContentValues;
import android.database.Cursor;

public class BaseModel {

	public static final String[] fields = {
		"_id"
	};
	
	/**
	 * -1 marks a model that has no row id yet.
	 */
	private long mId = -1;
	
	public BaseModel() {}
	
	public BaseModel(long id) {
		setId(id);
	}
	
	public long getId() {
		return mId;
	}
	
	public void setId(long id) {
		this.mId = id;
	}
	
	public ContentValues getValues() {
		return getValues(false);
	}
	
	public ContentValues getValues(boolean withId) {
		ContentValues values = new ContentValues();
		if (!withId) return values;
		
		values.put("_id", getId());
		return values;
	}
	
	public BaseModel populate(Cursor cursor) {
		return populate(cursor, true);
	}
	
	public BaseModel populate(Cursor cursor, boolean withId) {
		if (cursor == null) return null;
		
		if (withId) setId(cursor.getLong(0));
		return this;
	}
}
