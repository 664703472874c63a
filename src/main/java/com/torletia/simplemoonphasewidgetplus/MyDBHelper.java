/*
 * Opens the SQLite file backup_data.db and defines its single table mytable, with an autoincrement
 * _id, non-null integer date and markcolor, and non-null memo text. The caller supplies the schema
 * version. Any version increase makes onUpgrade drop and recreate the table, which discards every
 * stored row.
 */
package com.torletia.simplemoonphasewidgetplus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME= "backup_data.db";
    private static final String DROP_TABLE_SQL="drop table if exists mytable";
    private static final String CREATE_TABLE_SQL="create table mytable (" +
            "_id integer primary key autoincrement, " +
            "date integer not null," +
            "markcolor integer not null," +
            "memo text not null )";

    public MyDBHelper(Context context, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, factory, version);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(DROP_TABLE_SQL); db.execSQL(CREATE_TABLE_SQL);
    }
}
