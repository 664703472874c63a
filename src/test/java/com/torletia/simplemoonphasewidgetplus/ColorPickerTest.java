/*
 * Robolectric tests of the colour picker screen: they move its bars, press its step, preset, mode,
 * back and OK buttons and tick its boxes, then read the shown code, the drawing mode and the
 * values in the "pref" preferences. The expected codes show the four bars acting as hue,
 * saturation, value and alpha. Each test builds a picker through open or from the settings screen,
 * and the shared picker field points every helper at the latest one.
 */
package com.torletia.simplemoonphasewidgetplus;

import static com.torletia.simplemoonphasewidgetplus.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {
    private ColorPicker picker;

    /**
     * Seeds the shadowed ActivityManager with the given free memory before setup runs onCreate, so
     * any memory query the picker makes reads this value; 0 forces the low-memory branch.
     */
    private ColorPicker open(long freeMemory) {
        ActivityController<ColorPicker> controller = Robolectric.buildActivity(ColorPicker.class);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = freeMemory;
        shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        return picker = controller.setup().get();
    }

    private SharedPreferences pref() {
        return picker.getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    private String text(int id) {
        return ((TextView) picker.findViewById(id)).getText().toString();
    }

    private SeekBar bar(int id) {
        return (SeekBar) picker.findViewById(id);
    }

    /**
     * Joins the four bar positions into one string for a single comparison, e.g. the starting
     * 0,0,50,255.
     */
    private String bars() {
        return bar(R.id.SeekBar1).getProgress() + "," + bar(R.id.SeekBar2).getProgress() + ","
                + bar(R.id.SeekBar3).getProgress() + "," + bar(R.id.SeekBar4).getProgress();
    }

    /**
     * Opens the preset list and clicks one item, with idle called after each step so the dialog is
     * up and its click handled before the caller reads the screen.
     */
    private void preset(int item) {
        picker.button_click_preset(null);
        idle();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /**
     * Item 4 of the preset list is the colour-code dialog; codes are typed without a leading # and
     * applied with the positive button.
     */
    private void colourCode(String code) {
        preset(4);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText_colorcode)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void appliedColourTintsTheDayDialog() {
        MainActivity activity = Screens.launch().get();
        Screens.tapSetting(activity, "prefkey_colorpicker");
        picker = Robolectric.buildActivity(ColorPicker.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Defaults: bars 0,0,50,255 give the grey #818181 in Overlay mode, and both preview images
        // have a drawable.
        assertEquals("Colour code: #818181", text(R.id.TextView_color));
        assertEquals("Overlay", text(R.id.TextView_drawingmode));
        assertEquals("0,0,50,255", bars());
        assertNotNull(((ImageView) picker.findViewById(R.id.imageView)).getDrawable());
        assertNotNull(((ImageView) picker.findViewById(R.id.imageView2)).getDrawable());

        preset(1);
        // OK finishes the screen and copies the working colour and mode to the *_apply keys, here
        // preset 1 as opaque 0x406080 with mode 1, Overlay.
        picker.button_click_ok(null);
        assertTrue(picker.isFinishing());
        assertEquals(0xff406080, pref().getInt("filtercolor_apply", 0));
        assertEquals(1, pref().getInt("filtermode_apply", 0));

        ((CheckBoxPreference) Screens.settings(activity).findPreference("prefkey_calendarcolor_moon")).setChecked(true);
        ((CheckBoxPreference) Screens.settings(activity).findPreference("prefkey_calendarcolor_back")).setChecked(true);
        // With both calendar-colour boxes checked, the day dialog paints its moon area with
        // calendarbg_dialog and draws the moon bitmap through a PorterDuffColorFilter.
        Dialog day = Screens.showDay(activity, 2026, 1, 3);
        assertEquals(pref().getInt("calendarbg_dialog", 0),
                ((ColorDrawable) day.findViewById(R.id.layout_moon).getBackground()).getColor());
        Bitmap moon = ((BitmapDrawable) ((ImageView) day.findViewById(R.id.imgDialogMoon)).getDrawable()).getBitmap();
        assertTrue(shadowOf(moon).getDescription().endsWith("with PorterDuffColorFilter"));
    }

    @Test
    public void barsAndButtonsStepByThreeAndStopAtTheEnds() {
        // Hue 200, saturation 50 and value 50 give #416b81, and the same ARGB 0xff416b81 is
        // written to filtercolor at once, before any OK.
        open(0);
        bar(R.id.SeekBar1).setProgress(200);
        bar(R.id.SeekBar2).setProgress(50);
        assertEquals("Colour code: #416b81", text(R.id.TextView_color));
        assertEquals(0xff416b81, pref().getInt("filtercolor", 0));
        // Each plus or minus button moves its bar by 3: 200 becomes 203 and 50 becomes 47.
        picker.button_click_sb1_plus(null);
        picker.button_click_sb2_minus(null);
        assertEquals("203,47,50,255", bars());

        // Near the upper and lower ends a step is clamped rather than refused: hue 359+3 stops at
        // 360, saturation 98+3 at 100, value 2-3 at 0 and alpha 254+3 at 255.
        bar(R.id.SeekBar1).setProgress(359);
        picker.button_click_sb1_plus(null);
        bar(R.id.SeekBar2).setProgress(98);
        picker.button_click_sb2_plus(null);
        bar(R.id.SeekBar3).setProgress(2);
        picker.button_click_sb3_minus(null);
        bar(R.id.SeekBar4).setProgress(254);
        picker.button_click_sb4_plus(null);
        assertEquals("360,100,0,255", bars());
        // The lower end clamps the same way: hue 2-3 and alpha 1-3 both land on 0.
        bar(R.id.SeekBar1).setProgress(2);
        picker.button_click_sb1_minus(null);
        bar(R.id.SeekBar4).setProgress(1);
        picker.button_click_sb4_minus(null);
        assertEquals("0,100,0,0", bars());
    }

    @Test
    public void presetsFollowTheModeAndCodesArePadded() {
        open(0);
        // Preset 1 gives #406080 in Overlay mode but #001a33 in Screen mode, so a preset's colour
        // depends on the current mode.
        preset(1);
        assertEquals("Colour code: #406080", text(R.id.TextView_color));
        // The mode button switches Overlay, filtermode 1, to Screen, filtermode 0, and saves it at
        // once.
        picker.button_click_mode(null);
        assertEquals("Screen", text(R.id.TextView_drawingmode));
        assertEquals(0, pref().getInt("filtermode", 1));
        preset(1);
        assertEquals("Colour code: #001a33", text(R.id.TextView_color));

        colourCode("406080");
        assertEquals("Colour code: #406080", text(R.id.TextView_color));
        // A code holding a non-hex character is ignored and the previous colour stays.
        colourCode("40g080");
        assertEquals("Colour code: #406080", text(R.id.TextView_color));
        // Short codes are padded on the left with f: "80" becomes #ffff80.
        colourCode("80");
        assertEquals("Colour code: #ffff80", text(R.id.TextView_color));
        int colour = pref().getInt("filtercolor", 0);
        // An empty code changes neither the shown colour nor the stored filtercolor.
        colourCode("");
        assertEquals("Colour code: #ffff80", text(R.id.TextView_color));
        assertEquals(colour, pref().getInt("filtercolor", 0));
    }

    @Test
    public void shadowSwitchesToScreenAndGlowNeedsMemory() {
        open(0);
        // Ticking shadow saves shadow_flag and forces Screen mode, filtermode 0.
        picker.findViewById(R.id.checkbox_shadow).performClick();
        assertTrue(pref().getBoolean("shadow_flag", false));
        assertEquals(0, pref().getInt("filtermode", 1));
        assertEquals("Screen", text(R.id.TextView_drawingmode));

        CheckBox glow = (CheckBox) picker.findViewById(R.id.checkbox_glow);
        // With no free memory the glow box is unticked again, glow_flag stays unset and an alert
        // gives the reason.
        glow.performClick();
        assertFalse(glow.isChecked());
        assertFalse(pref().getBoolean("glow_flag", false));
        assertEquals("Not enough free memory for the glow.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // A new picker with 100 MiB free accepts the glow, and a second click clears glow_flag
        // again.
        open(100L * 1024 * 1024);
        glow = (CheckBox) picker.findViewById(R.id.checkbox_glow);
        glow.performClick();
        assertTrue(pref().getBoolean("glow_flag", false));
        glow.performClick();
        assertFalse(pref().getBoolean("glow_flag", true));
    }

    @Test
    public void backRestoresAndOkWritesCalendarColours() {
        open(0);
        preset(1);
        picker.button_click_mode(null);
        // Back undoes both the preset and the mode switch, restoring bars 0,0,50,255 and Overlay,
        // and writes no filtercolor_apply.
        picker.button_click_back(null);
        assertEquals("0,0,50,255", bars());
        assertEquals(1, pref().getInt("filtermode", 0));
        assertEquals("Overlay", text(R.id.TextView_drawingmode));
        assertNull(pref().getAll().get("filtercolor_apply"));

        picker.button_click_ok(null);
        float[] hsv = new float[3];
        // OK after back stores the default grey, so calendarbg_dialog has zero saturation.
        Color.colorToHSV(pref().getInt("calendarbg_dialog", 0), hsv);
        assertEquals(0f, hsv[1], 0f);

        open(0);
        preset(1);
        picker.button_click_ok(null);
        // Preferences persist across both pickers of one test. Preset 1, 0x406080, has hue
        // 240-60*(96-64)/(128-64)=210 and saturation 0.5; after OK calendarbg_day keeps hue about
        // 210 with saturation about 0.35.
        assertEquals(0xff406080, pref().getInt("filtercolor_apply", 0));
        Color.colorToHSV(pref().getInt("calendarbg_day", 0), hsv);
        assertEquals(0.35f, hsv[1], 0.02f);
        assertEquals(210f, hsv[0], 2f);
    }
}
