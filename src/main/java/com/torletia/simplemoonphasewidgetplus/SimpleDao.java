/*
 * Reads and writes rows of the SQLite table "mytable" through a database handed in by the caller.
 * Each row holds an integer date with a mark color and memo text. Every method selects rows by the
 * date column rather than by _id, so the date acts as the key. isDate reports whether a row
 * exists, which both getters expect before reading.
 */
package com.torletia.simplemoonphasewidgetplus;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SimpleDao {

	private static final String TABLE_NAME = "mytable";

	private static final String COLUMN_ID = "_id";

	private static final String COLUMN_DATE = "date";

	private static final String COLUMN_MARK = "markcolor";

	private static final String COLUMN_DATA = "memo";

	/** SELECT する */
	private static final String[] COLUMNS = {
		COLUMN_DATE,
		COLUMN_MARK };;
		private static final String[] COLUMNS2 = {
			COLUMN_DATE,
			COLUMN_DATA };;
			private static final String[] COLUMNS3 = {
				COLUMN_DATE,
				COLUMN_MARK,
				COLUMN_DATA };;

				private SQLiteDatabase db;

				public SimpleDao(SQLiteDatabase db) {
					this.db = db;
	}

	/**
	 * Column index 1 is markcolor because of its position in COLUMNS. A row for key must exist:
	 * with no match, the cursor stays before the first row and getInt throws.
	 */
	public MyDBEntity getMarkColor(int key) {

		String selection = COLUMN_DATE + "=" + key;

		Cursor cursor = db.query(TABLE_NAME, COLUMNS,
				selection, null, null, null, null);

		//カーソルを回す
		cursor.moveToNext();

		MyDBEntity entity = new MyDBEntity();

		//MarkColorarを全てエンティティにセット
		entity.setMarkColor(cursor.getInt(1));
		cursor.close();

		return entity;
	}

	/**
	 * The indexes follow COLUMNS3, where 1 is markcolor and 2 is memo. The same precondition as
	 * getMarkColor applies, and with duplicate dates only the first returned row is read.
	 */
	public MyDBEntity getMemo(int key) {

		String selection = COLUMN_DATE + "=" + key;

		Cursor cursor = db.query(TABLE_NAME, COLUMNS3,
				selection, null, null, null, null);

		//カーソルを回す
		cursor.moveToNext();

		MyDBEntity entity = new MyDBEntity();

		//value,markcolorを全てエンティティにセット
		entity.setValue(cursor.getString(2));
		entity.setMarkColor(cursor.getInt(1));
		cursor.close();

		return entity;
	}

	public boolean isDate(int key){

		String selection = COLUMN_DATE + "=" + key;
		Cursor cursor = db.query(TABLE_NAME, COLUMNS2,
				selection, null, null, null, null);

		// True when at least one row has this date.
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}

	/**
	 * データを挿入
	 */
	public long insert(int key, int markColor, String value) {

		ContentValues values = new ContentValues();
		values.put(COLUMN_DATE, key);
		values.put(COLUMN_MARK, markColor);
		values.put(COLUMN_DATA, value);

		// SQLiteDatabase.insert returns the new row id, or -1 on failure. It does not check for an
		// existing date, so calling it twice for one date adds a second row.
		return db.insert(TABLE_NAME, null, values);
	}

	/**
	 * データを更新する
	 */
	public long update(int key, int markColor, String value) {

		ContentValues values = new ContentValues();
		values.put(COLUMN_MARK, markColor);
		values.put(COLUMN_DATA, value);

		String where = COLUMN_DATE + "=" + key;
		// Returns the number of rows changed, which is 0 when no row has this date; no row is
		// created then.
		return db.update(TABLE_NAME, values, where, null);
	}

	public long updateMarkColor(int key, int markColor) {

		ContentValues values = new ContentValues();
		values.put(COLUMN_MARK, markColor);

		String where = COLUMN_DATE + "=" + key;
		return db.update(TABLE_NAME, values, where, null);
	}

	/**
	 * データを削除する
	 */
	public int delete(int key) {

		String where = COLUMN_DATE + "=" + key;

		// Returns the number of rows removed; every row with this date is deleted.
		return db.delete(TABLE_NAME, where, null);
	}

}
