/*
 * Robolectric tests of memo backup, restore and delete, run both from the memo-data settings
 * screen and from the single-operation screen started by an intent. Memos are written through
 * MemoEdit, copied to SimpleMoonPhaseWidgetPlus/backup_data.db under external storage, and checked
 * again in the day dialog, with each path's toast text as the observed result.
 */
package com.torletia.simplemoonphasewidgetplus.DB;

import static com.torletia.simplemoonphasewidgetplus.Screens.idle;
import static com.torletia.simplemoonphasewidgetplus.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.Preference;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.torletia.simplemoonphasewidgetplus.MainActivity;
import com.torletia.simplemoonphasewidgetplus.MemoEdit;
import com.torletia.simplemoonphasewidgetplus.R;
import com.torletia.simplemoonphasewidgetplus.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MemoBackupTest {
    /**
     * A fresh launcher for each test instance; its day dialogs show what the memo database holds
     * after each operation.
     */
    private final MainActivity activity = Screens.launch().get();

    private DBprefActivity openMemoData(String storageState) {
        // The storage state is set before the screen is built; the unmounted test depends on every
        // copy item reading it.
        ShadowEnvironment.setExternalStorageState(storageState);
        Screens.tapSetting(activity, "prefkey_memopref");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(DBprefActivity.class, intent).setup().get();
    }

    /** Taps an item of the memo-data screen, answers OK to its question, and returns the toast. */
    private String run(DBprefActivity screen, String key) throws Exception {
        // Clearing toasts first keeps a toast from an earlier step from being taken as this step's
        // result.
        ShadowToast.reset();
        Preference pref = screen.findPreference(key);
        pref.getOnPreferenceClickListener().onPreferenceClick(pref);
        idle();
        // No toast yet means the item asked for confirmation, and its positive button starts the
        // work.
        if (ShadowToast.getLatestToast() == null) {
            ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        // Still no toast means the work runs on m_SimpleThread; the test waits up to 10 seconds on
        // it, then idles so the result toast posts.
        if (ShadowToast.getLatestToast() == null) {
            screen.m_SimpleThread.get(10, TimeUnit.SECONDS);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private void writeMemo(int day, String memo, int mark) {
        // Dates are yyyymmdd integers, so day 3 becomes 20260103.
        Intent intent = new Intent().putExtra("date", 20260100 + day);
        MemoEdit editor = Robolectric.buildActivity(MemoEdit.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.editText)).setText(memo);
        // The mark index goes in as the palette would return it; mark 5 later shows as
        // moon_yellow.
        editor.onReturnValue(mark);
        shadowOf(editor).clickMenuItem(R.id.menu_enter);
    }

    @Test
    public void memoSurvivesBackupDeleteAndRestore() throws Exception {
        writeMemo(3, "Full moon walk", 5);
        DBprefActivity screen = openMemoData(Environment.MEDIA_MOUNTED);
        // Databases open now are recorded so assertNoneOpenedSince can compare them after the
        // copies.
        Set<SQLiteDatabase> open = Screens.openDatabases();
        assertEquals("The memos were backed up.", run(screen, "prefkey_dbsave"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SimpleMoonPhaseWidgetPlus/backup_data.db").isFile());

        assertEquals("The memos were deleted.", run(screen, "prefkey_dbdelete"));
        Dialog day = Screens.showDay(activity, 2026, 1, 3);
        // After delete the day shows an empty memo and hides the mark.
        assertEquals("", text(day, R.id.memoText));
        assertEquals(View.GONE, day.findViewById(R.id.markImg).getVisibility());

        assertEquals("The memos were restored.", run(screen, "prefkey_dbload"));
        day = Screens.showDay(activity, 2026, 1, 3);
        assertEquals("Full moon walk", text(day, R.id.memoText));
        assertEquals(R.drawable.moon_yellow,
                shadowOf(((ImageView) day.findViewById(R.id.markImg)).getDrawable()).getCreatedFromResId());
        Screens.assertNoneOpenedSince(open);
    }

    @Test
    public void unmountedStorageRefusesEveryCopy() throws Exception {
        DBprefActivity screen = openMemoData(Environment.MEDIA_REMOVED);
        for (String key : new String[]{"prefkey_dbsave", "prefkey_dbload", "prefkey_dbload_fromfree"}) {
            // Each copy item answers with the unmounted toast straight away, so no confirmation
            // dialog is ever raised and no folder is created.
            assertEquals("External storage is not mounted.", run(screen, key));
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "SimpleMoonPhaseWidgetPlus").exists());
    }

    @Test
    public void restoresNeedABackupFileAndReadTheFreeEditionsFolder() throws Exception {
        DBprefActivity screen = openMemoData(Environment.MEDIA_MOUNTED);
        // With nothing saved yet, both restore items report a missing file.
        assertEquals("No backup file was found.", run(screen, "prefkey_dbload"));
        assertEquals("No backup file was found.", run(screen, "prefkey_dbload_fromfree"));

        writeMemo(18, "New moon", 3);
        run(screen, "prefkey_dbsave");
        // The backup is moved into the SimpleMoonPhaseWidget folder, which the from-free item
        // reads instead of the Plus folder.
        File free = new File(Environment.getExternalStorageDirectory(), "SimpleMoonPhaseWidget");
        free.mkdir();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SimpleMoonPhaseWidgetPlus/backup_data.db")
                .renameTo(new File(free, "backup_data.db")));
        run(screen, "prefkey_dbdelete");
        assertEquals("The memos were restored.", run(screen, "prefkey_dbload_fromfree"));
        assertEquals("New moon", text(Screens.showDay(activity, 2026, 1, 18), R.id.memoText));
    }

    /** Starts the one-operation screen as an intent would, waits for its loader, and returns its toast. */
    private String runOperation(String operation) throws Exception {
        return runOperation(operation, false);
    }

    /**
     * recreate rebuilds the activity right after setup, so the loader result must still reach the
     * new instance.
     */
    private String runOperation(String operation, boolean recreate) throws Exception {
        ShadowToast.reset();
        Intent intent = new Intent(activity, AsyncActivity_v11.class).putExtra("operation", operation);
        ActivityController<AsyncActivity_v11> controller = Robolectric.buildActivity(AsyncActivity_v11.class, intent).setup();
        if (recreate) controller.recreate();
        AsyncActivity_v11 screen = controller.get();
        // Polls up to 200 times at 25 ms, about 5 seconds in all, idling each time so posted work
        // can run.
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(screen.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void operationByIntentShowsItsResultAndCloses() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The Plus folder is made here; without it, as the failure test shows, operation 1 fails.
        new File(Environment.getExternalStorageDirectory(), "SimpleMoonPhaseWidgetPlus").mkdir();
        writeMemo(26, "First quarter", 1);
        Set<SQLiteDatabase> open = Screens.openDatabases();
        // Operation codes in these tests: 1 backs up, 4 deletes, 2 restores.
        assertEquals("The memos were backed up.", runOperation("1"));
        assertEquals("The memos were deleted.", runOperation("4"));
        assertEquals("", text(Screens.showDay(activity, 2026, 1, 26), R.id.memoText));
        assertEquals("The memos were restored.", runOperation("2"));
        assertEquals("First quarter", text(Screens.showDay(activity, 2026, 1, 26), R.id.memoText));
        Screens.assertNoneOpenedSince(open);
        // A recreated screen still finishes and shows its result.
        assertEquals("The memos were deleted.", runOperation("4", true));
    }

    @Test
    public void operationResultCodesForFailures() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted but holds no folder or backup, so each copy fails; code 3 shows the
        // same restore message as 2, and the unknown code 9 the generic one.
        assertEquals("The backup failed.", runOperation("1"));
        assertEquals("The restore failed.", runOperation("2"));
        assertEquals("The restore failed.", runOperation("3"));
        assertEquals("The operation failed.", runOperation("9"));

        ShadowToast.reset();
        AsyncActivity_v11 screen = Robolectric.buildActivity(AsyncActivity_v11.class,
                new Intent().putExtra("operation", "9")).create().get();
        // Calling onLoadFinished directly with "7" finishes the screen without any toast.
        screen.onLoadFinished(null, "7");
        assertTrue(screen.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }
}
