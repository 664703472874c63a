/*
 * Launches the launcher and prints two sections to standard output. The first holds the non-empty
 * texts of the day dialog the launcher shows at start. The second holds each top-level setting's
 * title, with its summary when there is one.
 */
package com.torletia.simplemoonphasewidgetplus;

import static com.torletia.simplemoonphasewidgetplus.Screens.text;

import android.app.Dialog;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: runs the launcher under Robolectric, as Android would, and prints
 * what the screen shows. Not a test (surefire runs it only when named).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Stops CloseGuard from reporting resources released without close during the run.
        dalvik.system.CloseGuard.setEnabled(false);
        MainActivity activity = Screens.launch().get();
        // The day dialog is the fragment the launcher adds under the tag "dialog"; without it this
        // line throws.
        Dialog day = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        System.out.println("== Day dialog");
        for (int id : new int[]{R.id.txtDate, R.id.txtPhaseName, R.id.txtPhaseHour, R.id.txtMoonAge,
                R.id.txtMoonRise, R.id.txtMoonSet, R.id.txtCulmination, R.id.memoText}) {
            if (!text(day, id).isEmpty()) System.out.println(text(day, id));
        }
        System.out.println("== Settings");
        PreferenceScreen screen = Screens.settings(activity).getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference pref = screen.getPreference(i);
            // A null or empty summary prints the title alone, and summary line breaks become
            // spaces to keep one line per setting.
            System.out.println(pref.getTitle() + (pref.getSummary() == null || pref.getSummary().length() == 0
                    ? "" : ": " + pref.getSummary().toString().replace('\n', ' ')));
        }
    }
}
