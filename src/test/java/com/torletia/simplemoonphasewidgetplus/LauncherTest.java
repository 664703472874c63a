/*
 * Checks that starting the launcher shows the settings fragment, found by one of its preferences,
 * and today's day dialog under the tag "dialog".
 */
package com.torletia.simplemoonphasewidgetplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceFragment;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void startShowsSettingsAndTodaysDialog() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(settings.findPreference("prefkey_about"));
        // MainActivity shows the dialog through the support fragment manager, so it is looked up
        // there by tag.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertTrue(dialog.isShowing());
        // The expected label is today's numeric date with year followed by " 00:00", matching the
        // year, month and day MainActivity passes.
        String today = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
                DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR);
        assertEquals(today + " 00:00", ((TextView) dialog.findViewById(R.id.txtDate)).getText().toString());
    }
}
