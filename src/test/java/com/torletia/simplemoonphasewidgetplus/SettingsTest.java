/*
 * Drives the launcher's settings screen and checks list summaries, the prefecture item under a
 * Japanese locale, the latitude and longitude dialogs, the multi-choice dialogs and the items that
 * start other screens. Results are read back from summaries and from the "pref" shared
 * preferences. checkPlaceDialog and checkChoices run once per key, and their steps depend on what
 * earlier steps saved, so their order matters.
 */
package com.torletia.simplemoonphasewidgetplus;

import static com.torletia.simplemoonphasewidgetplus.Screens.idle;
import static com.torletia.simplemoonphasewidgetplus.Screens.settings;
import static com.torletia.simplemoonphasewidgetplus.Screens.tapSetting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.Button;
import android.widget.EditText;

import com.torletia.simplemoonphasewidgetplus.DB.DBprefActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Locale locale = Locale.getDefault();
    /**
     * Built at construction, under the locale in place before the test body runs; a test that
     * needs another locale must launch again.
     */
    private MainActivity activity = Screens.launch().get();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private SharedPreferences pref() {
        // Mode 0 is MODE_PRIVATE; "pref" is the file these asserts read the saved choices from.
        return activity.getSharedPreferences("pref", 0);
    }

    private ListPreference list(String key) {
        return (ListPreference) settings(activity).findPreference(key);
    }

    @Test
    public void listsShowTheirChoiceAsSummary() {
        // Counts only the top-level items, so adding or removing a setting changes this number.
        assertEquals(22, settings(activity).getPreferenceScreen().getPreferenceCount());
        assertEquals("Upright", list("pref_general").getSummary().toString());
        assertEquals("Northern hemisphere", list("hemisphere").getSummary().toString());
        // Before any value is chosen, nameshow has an empty summary and getMyList returns null.
        assertEquals("", list("nameshow").getSummary().toString());
        assertNull(PrefFragment.getMyList(activity));

        // After values are set, the summaries follow them: "2" gives the southern hemisphere, "1"
        // for nameshow adds a second line, and getMyList reads back "3".
        list("hemisphere").setValue("2");
        list("nameshow").setValue("1");
        list("mylist").setValue("3");
        assertEquals("Southern hemisphere", list("hemisphere").getSummary().toString());
        assertEquals("Show\nThe day dialog shows it too.", list("nameshow").getSummary().toString());
        assertEquals("Item 3", list("mylist").getSummary().toString());
        assertEquals("3", PrefFragment.getMyList(activity));
    }

    @Test
    public void prefectureFollowsTheMoonriseBoxInJapan() {
        // Relaunches because the activity from the field was built under the old locale.
        Locale.setDefault(Locale.JAPAN);
        activity = Screens.launch().get();
        ListPreference prefecture = list("prefkey_prefecture");
        assertEquals("Tokyo\nPlace used for moonrise and moonset", prefecture.getSummary().toString());
        assertTrue(prefecture.isEnabled());
        CheckBoxPreference moonrise = (CheckBoxPreference) settings(activity).findPreference("prefkey_dispmoonriseset");
        // Checking the moonrise box disables the prefecture list, and unchecking it enables the
        // list again.
        moonrise.setChecked(true);
        assertFalse(prefecture.isEnabled());
        moonrise.setChecked(false);
        assertTrue(prefecture.isEnabled());
    }

    /** One of the latitude and longitude dialogs: the toggle saves at once, OK saves a value up to the limit. */
    private void checkPlaceDialog(String key, int edit, int toggle, String flag, int limit, String first, String second) {
        // key serves as the suffix of the settings key and the prefix of the saved value, e.g.
        // "lat" gives "prefkey_lat" and "lat_value".
        AlertDialog dialog = tapSetting(activity, "prefkey_" + key);
        EditText value = (EditText) dialog.findViewById(edit);
        Button button = (Button) dialog.findViewById(toggle);
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(first, button.getText().toString());
        // The toggle saves without OK: getBoolean defaults to true, so a false result means false
        // was stored. The second click restores the first letter before values are entered.
        button.performClick();
        assertEquals(second, button.getText().toString());
        assertFalse(pref().getBoolean(flag, true));
        button.performClick();

        // A value 5 over the limit (95 for latitude, 185 for longitude) and a lone "." both get
        // the same toast and leave the dialog open.
        for (String wrong : new String[]{String.valueOf(limit + 5), "."}) {
            // Cleared so the toast read below can only come from this click.
            ShadowToast.reset();
            value.setText(wrong);
            ok.performClick();
            assertEquals("Enter a value of " + limit + " or less.", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // The rejected inputs stored nothing.
        assertEquals("", pref().getString(key + "_value", ""));

        value.setText("35.5");
        ok.performClick();
        assertFalse(dialog.isShowing());
        // The summary joins the value and the letter, which is first again after the two toggle
        // clicks.
        assertEquals("35.5 " + first, settings(activity).findPreference("prefkey_" + key).getSummary().toString());

        dialog = tapSetting(activity, "prefkey_" + key);
        value = (EditText) dialog.findViewById(edit);
        assertEquals("35.5", value.getText().toString());
        // The reopened dialog is prefilled with the saved value, and OK on empty text closes it
        // while keeping the old value.
        value.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("35.5", pref().getString(key + "_value", ""));
    }

    @Test
    public void latitudeAndLongitudeDialogsKeepToTheirLimits() {
        checkPlaceDialog("lat", R.id.editText_lat, R.id.button_lat, "lat_North", 90, "N", "S");
        checkPlaceDialog("long", R.id.editText_long, R.id.button_long, "long_West", 180, "W", "E");
    }

    /** A multi-choice settings dialog: saves every flag on OK only. */
    private void checkChoices(String key, String flag, boolean first) {
        AlertDialog dialog = tapSetting(activity, key);
        assertEquals(first, dialog.getListView().isItemChecked(0));
        shadowOf(dialog).clickOnItem(0);
        shadowOf(dialog).clickOnItem(2);
        dialog.cancel();
        idle();
        // Cancelling after the clicks stores no flag at all.
        assertFalse(pref().contains(flag + "0"));

        dialog = tapSetting(activity, key);
        // Nothing was stored, so the same clicks flip items 0 and 2 again, and OK saves them. Each
        // getBoolean default below is the opposite of the expected value, so a missing key fails
        // the assert.
        shadowOf(dialog).clickOnItem(0);
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(!first, pref().getBoolean(flag + "0", first));
        assertEquals(first, pref().getBoolean(flag + "1", !first));
        assertEquals(!first, pref().getBoolean(flag + "2", first));

        dialog = tapSetting(activity, key);
        // A third opening shows the saved states: items 0 and 2 flipped, item 1 unchanged.
        assertEquals(!first, dialog.getListView().isItemChecked(0));
        assertEquals(first, dialog.getListView().isItemChecked(1));
    }

    @Test
    public void phaseAndWidgetChoicesSaveOnOkOnly() {
        // The notify items start unchecked and the widget display items start checked.
        checkChoices("prefkey_notify", "notify_on", false);
        checkChoices("prefkey_dispitem", "disp_item", true);
    }

    @Test
    public void itemsOpenTheirScreens() {
        tapSetting(activity, "prefkey_relationapp");
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market", market.getData().getScheme());
        // From here Robolectric starts only intents that an installed activity resolves; with no
        // market app, the second tap starts nothing and does not throw.
        shadowOf(activity.getApplication()).checkActivities(true);
        tapSetting(activity, "prefkey_relationapp");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // About, the color picker and the memo settings each start their own activity class.
        tapSetting(activity, "prefkey_about");
        assertEquals(PolicyPageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tapSetting(activity, "prefkey_colorpicker");
        assertEquals(ColorPicker.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tapSetting(activity, "prefkey_memopref");
        assertEquals(DBprefActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
