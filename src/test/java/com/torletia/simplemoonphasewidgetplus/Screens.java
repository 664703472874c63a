package com.torletia.simplemoonphasewidgetplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Test helper: the launcher, its settings and day dialogs, reached the way the program reaches them. */
public class Screens {

    public static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Opens the day dialog for a date with the arguments that the launcher gives it. */
    public static Dialog showDay(MainActivity activity, int year, int month, int day) {
        Bundle bundle = new Bundle();
        bundle.putInt("tapYear", year);
        bundle.putInt("tapMonth", month);
        bundle.putInt("tapDay", day);
        CustomDialog dialog = new CustomDialog();
        dialog.setArguments(bundle);
        dialog.show(activity.getSupportFragmentManager(), "day");
        // Attaches the fragment now, so its dialog exists; otherwise getDialog() would still
        // return null.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Runs the work that showing posted to the main looper, so the dialog's views are filled
        // in.
        idle();
        return dialog.getDialog();
    }

    public static PrefFragment settings(MainActivity activity) {
        // The settings are a framework fragment, not a support one, placed in the content view.
        return (PrefFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps a settings item and returns the dialog it opened, if any. */
    public static AlertDialog tapSetting(MainActivity activity, String key) {
        Preference pref = settings(activity).findPreference(key);
        // Calls the listener directly rather than clicking, so a key without a click listener
        // throws here.
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        idle();
        // This is the last alert dialog shown in the test, so after a tap that opens none it may
        // be an older one.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static int memoRows(Context context, int date) {
        Cursor cursor = new MyDBHelper(context, null, 1).getReadableDatabase()
                .rawQuery("select count(*) from mytable where date = ?", new String[]{String.valueOf(date)});
        cursor.moveToFirst();
        int rows = cursor.getInt(0);
        cursor.close();
        return rows;
    }

    /** The databases open now, from SQLiteDatabase's own list of them. */
    public static Set<SQLiteDatabase> openDatabases() {
        Set<SQLiteDatabase> open = new HashSet<>();
        // getActiveDatabases is hidden, so reflection is used. Its list can hold closed databases,
        // which are dropped.
        for (SQLiteDatabase db : ReflectionHelpers.<ArrayList<SQLiteDatabase>>callStaticMethod(SQLiteDatabase.class, "getActiveDatabases")) {
            if (db.isOpen()) open.add(db);
        }
        return open;
    }

    /** Fails when a database is open now that was not open before. */
    public static void assertNoneOpenedSince(Set<SQLiteDatabase> before) {
        Set<SQLiteDatabase> opened = openDatabases();
        // Only databases still open count, so one opened and closed since the snapshot passes.
        opened.removeAll(before);
        assertEquals(0, opened.size());
    }

    public static void idle() {
        // Runs every task due now on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
