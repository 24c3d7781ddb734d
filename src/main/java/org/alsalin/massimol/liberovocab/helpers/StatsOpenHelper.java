/*
 * Keeps a count of test mistakes in SQLite, in a files table with one row per vocabulary file name
 * and an entries table keyed by file row, entry, translation and test mode. One shared instance
 * serves the whole app. Its mTestMode, set on every getInstance call, decides the mode that
 * addMistake writes and whether hasStats and getTopMistaken filter on test_mode. addMistake
 * creates the files row on demand, so a name that never had a mistake has no file id (-1) and no
 * rows. getTopMistaken turns summed counts back into entries by looking their ids up in
 * Config.lastData.
 */
package org.alsalin.massimol.liberovocab.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.alsalin.massimol.liberovocab.Config;
import org.alsalin.massimol.liberovocab.kvtml.Kvtml;
import org.alsalin.massimol.liberovocab.models.EntryModel;
import org.alsalin.massimol.liberovocab.models.FileModel;

/**
 * Database of the mistakes made in the tests: one files row per vocabulary file name, one entries
 * row per entry, translation and test mode.
 */
public class StatsOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "stats.db";
	private static final int DATABASE_VERSION = 1;

	private static StatsOpenHelper sInstance = null;

	/**
	 * Test mode of the caller: -1 reads across modes, 0 where the mode does not matter (reads
	 * across modes as well), 1 and up one test screen each.
	 */
	private int mTestMode = -1;

	private StatsOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The one helper of the app; each call sets the test mode used from then on.
	 */
	public static synchronized StatsOpenHelper getInstance(Context context, int testMode) {
		if (sInstance == null) {
			// Holding the application context lets the static instance live past the activity that
			// first asked for it.
			sInstance = new StatsOpenHelper(context.getApplicationContext());
		}
		// The mode is set even when the instance already exists, so every holder sees the latest
		// caller's mode. Fetch the helper again with your own mode right before reading or
		// writing.
		sInstance.mTestMode = testMode;
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when stats.db does not exist yet, and creates both tables in one go.
		db.execSQL(FileModel.CREATE_STATEMENT);
		db.execSQL(EntryModel.CREATE_STATEMENT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// only version 1 exists
	}

	/**
	 * True when only the rows of the current test mode are read.
	 */
	private boolean isModeFiltered() {
		return mTestMode > 0;
	}

	/**
	 * Any mistake recorded, for any file.
	 */
	public boolean hasStats() {
		String sql = "SELECT 1 FROM entries WHERE mistaken > 0";
		String[] args;
		if (isModeFiltered()) {
			sql += " AND test_mode = ?";
			args = new String[] { String.valueOf(mTestMode) };
		} else {
			args = new String[0];
		}
		// LIMIT 1 lets SQLite stop at the first mistaken row, since only whether a row exists
		// matters.
		return exists(sql + " LIMIT 1", args);
	}

	/**
	 * Any mistake recorded for the file with this name.
	 */
	public boolean hasStats(String fileName) {
		String sql = "SELECT 1 FROM entries INNER JOIN files ON entries.file_id = files._id"
				+ " WHERE files.name = ? AND entries.mistaken > 0";
		String[] args;
		// Arguments follow the order of the ? marks: the file name first, then the mode.
		if (isModeFiltered()) {
			sql += " AND entries.test_mode = ?";
			args = new String[] { fileName, String.valueOf(mTestMode) };
		} else {
			args = new String[] { fileName };
		}
		return exists(sql + " LIMIT 1", args);
	}

	private boolean exists(String sql, String[] args) {
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			// moveToFirst is true exactly when the query returned at least one row. The cursor is
			// closed even if it throws.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * The _id of the files row with this name, -1 when there is none.
	 */
	public long getFileId(String fileName) {
		Cursor cursor = getReadableDatabase().query("files", FileModel.fields,
				"name = ?", new String[] { fileName }, null, null, "_id", "1");
		try {
			if (!cursor.moveToFirst()) {
				return -1;
			}
			// populate fills the placeholder model from the current row, and its id is read back.
			return new FileModel(-1, null, 0).populate(cursor, true).getId();
		} finally {
			cursor.close();
		}
	}

	/**
	 * The n entries of the file with the most mistakes (summed over translations, and over the test
	 * modes when the mode is -1 or 0), most mistaken first, ties by entry id. The entries come from
	 * Config.lastData; ids it lacks are skipped. Null when no file is loaded.
	 */
	public HashMap<String, Kvtml.Entry> getTopMistaken(long fileId, int n) {
		if (Config.lastData == null) {
			return null;
		}

		String sql = "SELECT entry_id, SUM(mistaken) AS total FROM entries WHERE file_id = ?";
		String[] args;
		if (isModeFiltered()) {
			sql += " AND test_mode = ?";
			// The limit is bound last because LIMIT ? comes after the mode marker. For fileId 5,
			// mode 2 and n 10 the args are "5", "2", "10".
			args = new String[] { String.valueOf(fileId), String.valueOf(mTestMode), String.valueOf(n) };
		} else {
			args = new String[] { String.valueOf(fileId), String.valueOf(n) };
		}
		// SUM per entry_id merges the entry's translation rows, so LIMIT ? caps the groups, not
		// the rows.
		sql += " GROUP BY entry_id ORDER BY total DESC, entry_id LIMIT ?";

		// LinkedHashMap keeps the query's most-mistaken-first order for callers that iterate the
		// result. Ids missing from Config.lastData are dropped, so the map may hold fewer than n
		// entries, or none.
		HashMap<String, Kvtml.Entry> result = new LinkedHashMap<String, Kvtml.Entry>();
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				String entryId = cursor.getString(0);
				Kvtml.Entry entry = Config.lastData.entries.get(entryId);
				if (entry != null) {
					result.put(entryId, entry);
				}
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Adds one mistake on the entry's translation, under the file name and the current test mode.
	 */
	public void addMistake(String fileName, String entryId, String translationId) {
		SQLiteDatabase db = getWritableDatabase();

		// The file is looked up by name each time. Its files row is created only on the first
		// mistake for that name, and insert returns the new _id.
		long fileId = getFileId(fileName);
		if (fileId < 0) {
			fileId = db.insert("files", null, new FileModel(-1, fileName, 1).getValues());
		}

		// mTestMode is stored as it is, -1 and 0 included, so each mode keeps its own row and
		// count.
		String[] args = new String[] { String.valueOf(fileId), entryId, translationId,
				String.valueOf(mTestMode) };
		Cursor cursor = db.query("entries", EntryModel.fields,
				"file_id = ? AND entry_id = ? AND translation_id = ? AND test_mode = ?",
				args, null, null, null, "1");
		try {
			// An existing row is bumped by read-modify-write: mistaken 3 becomes 4, and the row is
			// rewritten by its _id.
			if (cursor.moveToFirst()) {
				EntryModel model = new EntryModel().populate(cursor, true);
				model.setMistaken(model.getMistaken() + 1);
				db.update("entries", model.getValues(), "_id = ?",
						new String[] { String.valueOf(model.getId()) });
			} else {
				// There is no row yet for this file, entry, translation and mode, so a new one is
				// inserted.
				db.insert("entries", null, new EntryModel(-1, fileId, entryId,
						translationId, 1, mTestMode).getValues());
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Deletes the file's entries rows and its files row.
	 */
	public void clearFileStats(long fileId) {
		SQLiteDatabase db = getWritableDatabase();
		String[] args = new String[] { String.valueOf(fileId) };
		// Entries are deleted first, by file_id, then the files row itself. A later addMistake for
		// the same name inserts a fresh files row with a new _id.
		db.delete("entries", "file_id = ?", args);
		db.delete("files", "_id = ?", args);
	}

	/**
	 * Deletes all rows of both tables.
	 */
	public void clearAllStats() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("entries", null, null);
		db.delete("files", null, null);
	}
}
