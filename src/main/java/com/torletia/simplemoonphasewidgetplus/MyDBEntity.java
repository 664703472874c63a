/*
 * Holds one row of the backup table in memory: row id, date and mark color as ints and a text
 * value, each with a plain getter and setter and no checks.
 */
package com.torletia.simplemoonphasewidgetplus;

public class MyDBEntity {
    private int _id;
    private int date;
    private int markColor;
    /**
     * Stays null until setValue is called.
     */
    private String value;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // DB関連のゲッター／セッター
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public void setRowId( int _id  ) {
        this._id=_id;
    }
    public int getRowId( ) {
        return _id;
    }
    public void setMarkColor( int _markcolor  ) {
        this.markColor=_markcolor;
    }
    public int getMarkColor( ) {
        return markColor;
    }
    public void setDate( int _date  ) {
        this.date=_date;
    }
    public int getDate( ) {
        return date;
    }
    public void setValue( String _value  ) {
        this.value=_value;
    }
    public String getValue( ) {
        return value;
    }
}
