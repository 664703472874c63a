/*
 * Robolectric tests of the memo editor: writing, marking, the length limit, saving and deleting
 * one day's memo, checked in the editor, in the day dialog and by counting rows for date 20260103
 * with Screens.memoRows. The editor is opened either from the day dialog's edit button or directly
 * with a yyyymmdd date extra.
 */
package com.torletia.simplemoonphasewidgetplus;

import static com.torletia.simplemoonphasewidgetplus.Screens.click;
import static com.torletia.simplemoonphasewidgetplus.Screens.idle;
import static com.torletia.simplemoonphasewidgetplus.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MemoEditTest {
    private static final int DAY = 20260103;
    private ActivityController<MainActivity> launcher;
    private MainActivity activity;

    @Before
    public void setUp() {
        launcher = Screens.launch();
        activity = launcher.get();
    }

    /** Opens the editor the way the day dialog's edit button does. */
    private MemoEdit openEditor(Dialog day) {
        // Builds the editor from the intent the edit button started, so it gets the dialog's
        // current date.
        click(day, R.id.button_edit);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(MemoEdit.class, intent).setup().get();
    }

    private MemoEdit openEditor() {
        return Robolectric.buildActivity(MemoEdit.class, new Intent().putExtra("date", DAY)).setup().get();
    }

    private void type(MemoEdit editor, String memo) {
        ((EditText) editor.findViewById(R.id.editText)).setText(memo);
    }

    private void select(MemoEdit editor, int item) {
        shadowOf(editor).clickMenuItem(item);
        idle();
    }

    private int shownMark(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void memoWrittenInTheEditorShowsInTheDayDialog() {
        Dialog day = Screens.showDay(activity, 2026, 1, 2);
        // Stepping from the 2nd to the 3rd before editing shows that the editor follows the
        // dialog's current day, not the day it opened on.
        click(day, R.id.button2);
        // The launcher is paused while the editor is open and resumed after, as on a device; the
        // day dialog is then expected to show the new memo.
        launcher.pause();
        MemoEdit editor = openEditor(day);
        type(editor, "Clear sky");
        select(editor, R.id.menu_palette);
        DialogFragment palette = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("dialog");
        // Palette item 3 shows as moon_blue at once in the editor and, after enter, in the dialog.
        shadowOf((AlertDialog) palette.getDialog()).clickOnItem(3);
        assertEquals(R.drawable.moon_blue, shownMark((ImageView) editor.findViewById(R.id.markImg)));
        select(editor, R.id.menu_enter);
        assertTrue(editor.isFinishing());
        launcher.resume();
        idle();

        assertEquals("Clear sky", text(day, R.id.memoText));
        assertEquals(R.drawable.moon_blue, shownMark((ImageView) day.findViewById(R.id.markImg)));
        // Tapping the memo hides its text and shows markShowMemo; tapping memoTouchView brings the
        // text back and hides that mark.
        click(day, R.id.memoText);
        assertEquals("", text(day, R.id.memoText));
        assertEquals(View.VISIBLE, day.findViewById(R.id.markShowMemo).getVisibility());
        click(day, R.id.memoTouchView);
        assertEquals("Clear sky", text(day, R.id.memoText));
        assertEquals(View.GONE, day.findViewById(R.id.markShowMemo).getVisibility());
    }

    @Test
    public void overThreeHundredCharactersIsRedAndNotSaved() {
        MemoEdit editor = openEditor();
        TextView count = (TextView) editor.findViewById(R.id.textCount);
        // The counter shows the characters left out of 300: 301 characters give -1 in red and
        // enter neither saves nor finishes, while exactly 300 give 0 and save.
        assertEquals("300", count.getText().toString());
        char[] memo = new char[301];
        Arrays.fill(memo, 'a');
        type(editor, new String(memo));
        assertEquals("-1", count.getText().toString());
        assertEquals(Color.RED, count.getCurrentTextColor());
        select(editor, R.id.menu_enter);
        assertFalse(editor.isFinishing());
        assertEquals(0, Screens.memoRows(editor, DAY));

        type(editor, new String(memo, 0, 300));
        assertEquals("0", count.getText().toString());
        select(editor, R.id.menu_enter);
        assertTrue(editor.isFinishing());
        assertEquals(1, Screens.memoRows(editor, DAY));
    }

    @Test
    public void enterInsertsThenUpdatesTheDaysOneRow() {
        MemoEdit editor = openEditor();
        type(editor, "first");
        select(editor, R.id.menu_enter);
        editor = openEditor();
        assertEquals("first", ((EditText) editor.findViewById(R.id.editText)).getText().toString());
        // Reopening loads the saved memo, so the counter starts at 300 - 5 = 295 for "first".
        assertEquals("295", ((TextView) editor.findViewById(R.id.textCount)).getText().toString());
        type(editor, "second");
        select(editor, R.id.menu_enter);
        // A second enter updates the same row instead of adding one, and SimpleDao reads back the
        // new text.
        assertEquals(1, Screens.memoRows(editor, DAY));
        assertEquals("second", new SimpleDao(new MyDBHelper(editor, null, 1).getReadableDatabase()).getMemo(DAY).getValue());
    }

    @Test
    public void trashAsksThenDeletes() {
        MemoEdit editor = openEditor();
        type(editor, "memo");
        select(editor, R.id.menu_enter);
        editor = openEditor();
        select(editor, R.id.menu_trash);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button keeps the row; the positive one deletes it and closes the editor.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, Screens.memoRows(editor, DAY));
        select(editor, R.id.menu_trash);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, Screens.memoRows(editor, DAY));
        assertTrue(editor.isFinishing());
    }
}
