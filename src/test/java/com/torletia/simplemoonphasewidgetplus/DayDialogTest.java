/*
 * Robolectric tests of the day dialog opened from the launcher: date label, phase name and hour,
 * moon age, day buttons, moonrise, moonset and culmination times, and the turned moon image. Time
 * zone and locale are pinned in setUp so the expected strings hold, and put back in tearDown
 * because both are process-wide defaults.
 */
package com.torletia.simplemoonphasewidgetplus;

import static com.torletia.simplemoonphasewidgetplus.Screens.click;
import static com.torletia.simplemoonphasewidgetplus.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DayDialogTest {
    /**
     * Saved so tearDown can restore the JVM-wide defaults the tests change.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    private MainActivity activity;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Locale.setDefault(Locale.US);
        activity = Screens.launch().get();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /**
     * Builds the expected date label: months go in as 1..12 and become Calendar's 0-based value,
     * and the dialog's label adds " 00:00" after the numeric date.
     */
    private String date(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, day);
        return DateUtils.formatDateTime(activity, cal.getTimeInMillis(),
                DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR) + " 00:00";
    }

    private void setDefault(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(key, value).commit();
    }

    /**
     * Joins the three time labels with | for a single comparison.
     */
    private String riseSetCulmination(Dialog dialog) {
        return text(dialog, R.id.txtMoonRise) + "|" + text(dialog, R.id.txtMoonSet) + "|" + text(dialog, R.id.txtCulmination);
    }

    @Test
    public void showsDateMoonPhaseAndAge() {
        Dialog dialog = Screens.showDay(activity, 2026, 1, 3);
        assertEquals(date(2026, 1, 3), text(dialog, R.id.txtDate));
        assertNotNull(((ImageView) dialog.findViewById(R.id.imgDialogMoon)).getDrawable());
        assertEquals("Full Moon", text(dialog, R.id.txtPhaseName));
        // Under UTC the dialog gives 10:02 as the hour of the 3 January 2026 full moon.
        assertEquals("10:02", text(dialog, R.id.txtPhaseHour));
        assertEquals("Moon age 13.9", text(dialog, R.id.txtMoonAge));

        assertEquals("New Moon", text(Screens.showDay(activity, 2026, 1, 18), R.id.txtPhaseName));
        dialog = Screens.showDay(activity, 2026, 1, 5);
        assertEquals("Waning Gibbous", text(dialog, R.id.txtPhaseName));
        // Unlike the 3rd, 5 January shows a phase name with an empty hour.
        assertEquals("", text(dialog, R.id.txtPhaseHour));
    }

    @Test
    public void dayButtonsRollOverMonthAndYearEnds() {
        Dialog dialog = Screens.showDay(activity, 2026, 1, 1);
        // button steps back a day across the year boundary, 1 January 2026 to 31 December 2025;
        // three taps of button2 return to the 3rd.
        click(dialog, R.id.button);
        assertEquals(date(2025, 12, 31), text(dialog, R.id.txtDate));
        assertEquals("Moon age 10.9", text(dialog, R.id.txtMoonAge));
        click(dialog, R.id.button2);
        click(dialog, R.id.button2);
        click(dialog, R.id.button2);
        assertEquals(date(2026, 1, 3), text(dialog, R.id.txtDate));
        assertEquals("Full Moon", text(dialog, R.id.txtPhaseName));

        // Forward from 28 February gives 1 March in 2026 but 29 February in the leap year 2024.
        dialog = Screens.showDay(activity, 2026, 2, 28);
        click(dialog, R.id.button2);
        assertEquals(date(2026, 3, 1), text(dialog, R.id.txtDate));
        dialog = Screens.showDay(activity, 2024, 2, 28);
        click(dialog, R.id.button2);
        assertEquals(date(2024, 2, 29), text(dialog, R.id.txtDate));

        // button4 jumps back to today.
        click(dialog, R.id.button4);
        Calendar now = Calendar.getInstance();
        assertEquals(date(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)),
                text(dialog, R.id.txtDate));
    }

    @Test
    public void riseAndSetNeedAPlaceSavedInTheSettings() {
        Dialog dialog = Screens.showDay(activity, 2026, 1, 3);
        // Rise and set are off by default, so the txtSpace row is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.txtSpace).getVisibility());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("prefkey_dispmoonriseset", true).commit();
        dialog = Screens.showDay(activity, 2026, 1, 3);
        // Turned on with no place saved, every time reads --:--.
        assertEquals("Moonrise --:--|Moonset --:--|Culmination --:--", riseSetCulmination(dialog));

        // Latitude and longitude are entered through the settings dialogs, as a user would.
        AlertDialog lat = Screens.tapSetting(activity, "prefkey_lat");
        ((EditText) lat.findViewById(R.id.editText_lat)).setText("35.68");
        lat.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog lon = Screens.tapSetting(activity, "prefkey_long");
        lon.findViewById(R.id.button_long).performClick();
        ((EditText) lon.findViewById(R.id.editText_long)).setText("139.69");
        lon.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        dialog = Screens.showDay(activity, 2026, 1, 3);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txtSpace).getVisibility());
        assertEquals("Moonrise 07:16|Moonset 22:38|Culmination 15:00", riseSetCulmination(dialog));
    }

    @Test
    public void prefectureListGivesTimesInJapan() {
        Locale.setDefault(Locale.JAPAN);
        Dialog dialog = Screens.showDay(activity, 2026, 1, 3);
        // Under the Japanese locale the times appear with no coordinates saved and match those for
        // 35.68, 139.69 above; saving prefecture value 51 hides the row.
        assertEquals("Moonrise 07:16|Moonset 22:38|Culmination 15:00", riseSetCulmination(dialog));
        setDefault("prefkey_prefecture", "51");
        dialog = Screens.showDay(activity, 2026, 1, 3);
        assertEquals(View.GONE, dialog.findViewById(R.id.txtSpace).getVisibility());
    }

    @Test
    public void halfHourZoneKeepsItsMinutes() {
        // The same day under UTC+5:30: culmination 15:00 UTC becomes 20:30, keeping the half hour.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        Locale.setDefault(Locale.JAPAN);
        Dialog dialog = Screens.showDay(activity, 2026, 1, 3);
        assertEquals("Moonrise 12:46|Moonset 03:13|Culmination 20:30", riseSetCulmination(dialog));
    }

    @Test
    public void turnedMoonAndSouthernLayout() {
        setDefault("pref_general", "1");
        setDefault("hemisphere", "2");
        // With these settings the moon image uses a non-identity matrix and a 180 degree rotation,
        // and the day buttons still work in that layout.
        Dialog dialog = Screens.showDay(activity, 2026, 1, 3);
        ImageView moon = (ImageView) dialog.findViewById(R.id.imgDialogMoon);
        assertEquals(ImageView.ScaleType.MATRIX, moon.getScaleType());
        assertTrue(!moon.getImageMatrix().isIdentity());
        assertEquals(180f, moon.getRotation(), 0f);
        click(dialog, R.id.button2);
        assertEquals(date(2026, 1, 4), text(dialog, R.id.txtDate));
    }
}
