/*
 * Lets the user tune the tint drawn over two moon preview images and, on confirm, derives calendar
 * background shades from the chosen hue. Hue, saturation and brightness live in the static hsv
 * array and opacity in the static alpha. The seek bars, the step buttons, the preset list and the
 * hex-code dialog all write those values and then call colorFilter. colorFilter stores the working
 * color in the "pref" preferences, redraws both previews and ends in displayValue, which moves the
 * bars and labels. Working values sit under filtercolor, filteralpha and filtermode; OK copies
 * them to the *_apply keys, and back restores from those keys.
 */
package com.torletia.simplemoonphasewidgetplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPicker extends Activity {
	
	/**
	 * Current hue in degrees, with saturation and value in 0..1. Being static, it keeps the last
	 * values between activity instances until onCreate, a preset, back or the hex dialog reloads
	 * it.
	 */
	static float[] hsv = new float[3];
	/**
	 * Available memory in whole megabytes, measured once in onCreate; the glow checkbox is refused
	 * at 40 or less.
	 */
	static int memory;
	/**
	 * Working opacity in 0..255, written by the fourth bar, its step buttons, the preset list
	 * (255) and the hex dialog.
	 */
	static int alpha;
	/**
	 * Preset pair: setColor is used in overlay mode, and setColor_screen in screen mode
	 * (filtermode 0).
	 */
	static int setColor;
	static int setColor_screen;
	
	
	/**
	 * Bars for hue, saturation, brightness and opacity; tv1..tv4 are their labels, and
	 * displayValue writes both.
	 */
	SeekBar seekBar1;
	SeekBar seekBar2;
	SeekBar seekBar3;
	SeekBar seekBar4;
	TextView tv1;
	TextView tv2;
	TextView tv3;
	TextView tv4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before the content view is inflated so the layout picks it up.
        setTheme(android.R.style.Theme_Holo_Wallpaper_NoTitleBar);
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.colorpicker);
		
	    ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		
		if (am != null) {
			am.getMemoryInfo(memoryInfo);
		}
		
		// If the ActivityManager is missing, availMem stays 0, so memory is 0 and glow is refused.
		// Example: 1,610,612,736 bytes / 1024 / 1024 = 1536.
		memory = (int)(memoryInfo.availMem / 1024 / 1024);
	    
		seekBar1 = (SeekBar) findViewById(R.id.SeekBar1);
	    seekBar2 = (SeekBar) findViewById(R.id.SeekBar2);
	    seekBar3 = (SeekBar) findViewById(R.id.SeekBar3);
	    seekBar4 = (SeekBar) findViewById(R.id.SeekBar4);
	    
	    tv1 = (TextView) findViewById(R.id.TextView1);
	    tv2 = (TextView) findViewById(R.id.TextView2);
	    tv3 = (TextView) findViewById(R.id.TextView3);
	    tv4 = (TextView) findViewById(R.id.TextView4);
	    
	    // Editing starts from the applied values. The applied mode is copied into the working
	    // filtermode key because colorFilter and the mode label read that key.
	    SharedPreferences pref = ColorPicker.this.getSharedPreferences("pref", MODE_PRIVATE);
	    int filtercolor = pref.getInt("filtercolor_apply", 0xff818181);
	    alpha = pref.getInt("filteralpha_apply", 0xff);
	    int filtermode = pref.getInt("filtermode_apply", 1);
	    
	    SharedPreferences.Editor editor = pref.edit();
	    editor.putInt("filtermode", filtermode);
	    editor.apply();
	    
	    boolean glowflag = pref.getBoolean("glow_flag", false);
	    CheckBox checkbox_glow = (CheckBox) findViewById(R.id.checkbox_glow);
	    if (glowflag) {
	        checkbox_glow.setChecked(true);
	    } else {
	    	checkbox_glow.setChecked(false);
	    }
	    
	    boolean shadowflag = pref.getBoolean("shadow_flag", false);
	    CheckBox checkbox_shadow = (CheckBox) findViewById(R.id.checkbox_shadow);
	    if (shadowflag) {
	    	checkbox_shadow.setChecked(true);
	    } else {
	    	checkbox_shadow.setChecked(false);
	    }
	    
	    // colorFilter draws the applied color, but its inner displayValue fills the bars from
	    // whatever hsv held before. hsv is loaded next and displayValue runs again so the bars
	    // match. The listeners are attached only after this, so these setProgress calls trigger no
	    // redraw.
	    setDrawingModeName();
	    colorFilter(filtercolor, alpha);
	    Color.colorToHSV(filtercolor, hsv);
	    displayValue();
	    
	    // The hue bar's progress is used directly as degrees. The listener also fires when
	    // displayValue calls setProgress with a changed value; that snaps hsv to the bar's whole
	    // steps and redraws.
	    seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	    	
	     	private int num;
	    	
	    	@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
	    	}
	    	
	    	@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
	    	}
	    	
	    	@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    		num = seekBar.getProgress();
	    		String str = getString(R.string.hue) + ": " + String.valueOf(num);
	    		tv1.setText(str);
	    		hsv[0] = (num);
	    		int color = Color.HSVToColor(new float[]{hsv[0], hsv[1], hsv[2]});
	    		colorFilter(color, alpha);
	    		}
	    });
	    
	    seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	    	
	    	private float num;
	    	
	    	@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
	    	}
	    	
	    	@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
	    	}
	    	
	    	@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    		// Progress 75 becomes saturation 0.75, while the label shows the raw 75.
	    		num = (float) seekBar.getProgress() / 100;
	    		String str = getString(R.string.saturation) + ": " + seekBar2.getProgress();
	    		tv2.setText(str);
	    		hsv[1] = (num);
	    		int color = Color.HSVToColor(new float[]{hsv[0], hsv[1], hsv[2]});
	    		colorFilter(color, alpha);
	    		}
	    });
	    
	    seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	    	
	    	private float num;
	    	
	    	@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
	    	}
	    	
	    	@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
	    	}
	    	
	    	@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    		// Same scaling as saturation: progress 40 gives value 0.40.
	    		num = (float) seekBar.getProgress() / 100;
	    		String str = getString(R.string.brightness) + ": " + seekBar3.getProgress();
	    		tv3.setText(str);
	    		hsv[2] = (num);
	    		int color = Color.HSVToColor(new float[]{hsv[0], hsv[1], hsv[2]});
	    		colorFilter(color, alpha);
	    		}
	    });
	    
	    seekBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    		// Opacity goes to the static alpha unscaled; hsv is only rebuilt into a color, not
	    		// changed.
	    		alpha = seekBar.getProgress();
	    		String str = getString(R.string.transparency) + ": " + seekBar4.getProgress();
	    		tv4.setText(str);
	    		int color = Color.HSVToColor(new float[]{hsv[0], hsv[1], hsv[2]});
	    		colorFilter(color, alpha);
	    		}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
 	    	}
	    });
		
	}

	/**
	 * The step buttons change hsv or alpha but never the bar itself. colorFilter ends in
	 * displayValue, which moves the bar and so fires its listener. Here progress 10 gives hue 7,
	 * and 3 or less gives 0.
	 */
	public void button_click_sb1_minus(View v) {
    	SeekBar seekBar1 = (SeekBar)findViewById(R.id.SeekBar1);
    	int progress = seekBar1.getProgress();
    	if (progress > 3) {
    		hsv[0] = progress - 3;
    	} else {
    		hsv[0] = 0;
    	}
    	int color = Color.HSVToColor(new float[]{hsv[0], hsv[1], hsv[2]});
    	colorFilter(color, alpha);
	}
	
	/**
	 * Progress 357 gives 360 through the first branch, and 358 or more gives 360 directly; 100
	 * gives 103.
	 */
	public void button_click_sb1_plus(View v) {
    	SeekBar seekBar1 = (SeekBar)findViewById(R.id.SeekBar1);
    	int progress = seekBar1.getProgress();
    	if (progress < 358) {
    		hsv[0] = progress + 3;
    	} else {
    		hsv[0] = 360;
    	}
    	int color = Color.HSVToColor(new float[]{hsv[0], hsv[1], hsv[2]});
    	colorFilter(color, alpha);
	}
	
	/**
	 * Saturation steps are in hundredths: progress 50 gives 0.47, 3 gives 0.00, and 2 or less
	 * gives 0.
	 */
	public void button_click_sb2_minus(View v) {
    	SeekBar seekBar2 = (SeekBar)findViewById(R.id.SeekBar2);
    	int progress = seekBar2.getProgress();
    	if (progress > 2) {
    		hsv[1] = ((float) progress - 3) / 100;
    	} else {
    		hsv[1] = 0;
    	}
    	int color = Color.HSVToColor(new float[]{hsv[0], hsv[1], hsv[2]});
    	colorFilter(color, alpha);
	}
	
	/**
	 * Progress 97 gives 1.00, and 98 or more gives 1.
	 */
	public void button_click_sb2_plus(View v) {
    	SeekBar seekBar2 = (SeekBar)findViewById(R.id.SeekBar2);
    	int progress = seekBar2.getProgress();
    	if (progress < 98) {
    		hsv[1] = ((float) progress + 3) / 100;
    	} else {
    		hsv[1] = 1;
    	}
    	int color = Color.HSVToColor(new float[]{hsv[0], hsv[1], hsv[2]});
    	colorFilter(color, alpha);
	}
	
	/**
	 * Brightness follows the same rule as saturation: progress 20 gives 0.17.
	 */
	public void button_click_sb3_minus(View v) {
    	SeekBar seekBar3 = (SeekBar)findViewById(R.id.SeekBar3);
    	int progress = seekBar3.getProgress();
    	if (progress > 2) {
    		hsv[2] = ((float) progress - 3) / 100;
    	} else {
    		hsv[2] = 0;
    	}
    	int color = Color.HSVToColor(new float[]{hsv[0], hsv[1], hsv[2]});
    	colorFilter(color, alpha);
	}
	
	public void button_click_sb3_plus(View v) {
    	SeekBar seekBar3 = (SeekBar)findViewById(R.id.SeekBar3);
    	int progress = seekBar3.getProgress();
    	if (progress < 98) {
    		hsv[2] = ((float) progress + 3) / 100;
    	} else {
    		hsv[2] = 1;
    	}
    	int color = Color.HSVToColor(new float[]{hsv[0], hsv[1], hsv[2]});
    	colorFilter(color, alpha);
	}

	/**
	 * Opacity steps work on 0..255 directly: progress 100 gives 97, and 2 or less gives 0.
	 */
	public void button_click_sb4_minus(View v) {
    	SeekBar seekBar4 = (SeekBar)findViewById(R.id.SeekBar4);
    	int progress = seekBar4.getProgress();
    	if (progress > 2) {
    		alpha = progress - 3;
    	} else {
    		alpha = 0;
    	}
    	int color = Color.HSVToColor(new float[]{hsv[0], hsv[1], hsv[2]});
    	colorFilter(color, alpha);
	}
	
	/**
	 * Progress 252 gives 255, and 253 or more gives 255.
	 */
	public void button_click_sb4_plus(View v) {
    	SeekBar seekBar4 = (SeekBar)findViewById(R.id.SeekBar4);
    	int progress = seekBar4.getProgress();
    	if (progress < 253) {
    		alpha = progress + 3;
    	} else {
    		alpha = 255;
    	}
    	int color = Color.HSVToColor(new float[]{hsv[0], hsv[1], hsv[2]});
    	colorFilter(color, alpha);
	}
	
	/**
	 * The mode is read once, when the list is built; its default here is 0, while the other
	 * readers use 1.
	 */
	public void button_click_preset(View v) {
		SharedPreferences pref5 = this.getSharedPreferences("pref", MODE_PRIVATE);
		final int mode = pref5.getInt("filtermode", 0);
		
		CharSequence cs[] = new CharSequence[] {
			getString(R.string.default_color),
			getString(R.string.blue),
			getString(R.string.yellow),
			getString(R.string.red),
			getString(R.string.input_colorcode)
			};
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getString(R.string.preset))
			.setItems(cs, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Every item resets alpha to 255, including the hex-code item; there, pressing
					// OK in the code dialog replaces it.
					alpha = 255;
					
					switch (which) {
					
					// Each preset has an overlay color and a darker screen-mode color; setColor
					// picks one by mode.
					case 0:
						setColor = 0xff818181;
				    	setColor_screen = 0xff000000;
				    	setColor(mode);
						break;
					case 1:
						setColor = 0xff406080;
				    	setColor_screen = 0xff001a33;
				    	setColor(mode);
				    	break;
					case 2:
						setColor = 0xff807540;
				    	setColor_screen = 0xff332b00;
				    	setColor(mode);
				    	break;
					case 3:
						setColor = 0xff804540;
				    	setColor_screen = 0xff330400;
				    	setColor(mode);
				    	break;
					// Opens a second dialog. The list dialog is dismissed right after, without
					// waiting for it.
					case 4:
						directColorCode();
						break;
					}
					
					dialog.dismiss();
				}
			});
		
		alertDialogBuilder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialogBuilder.show();
	}
	
	/**
	 * Mode 0 takes setColor_screen, and any other mode takes setColor. hsv is loaded first so that
	 * displayValue, run inside colorFilter, moves the bars to the preset.
	 */
	public void setColor(int mode) {
    	if (mode == 0) {
			Color.colorToHSV(setColor_screen, hsv);
	    	colorFilter(setColor_screen, alpha);
    	} else {
    		Color.colorToHSV(setColor, hsv);
    		colorFilter(setColor, alpha);
    	}
	}
	
	/**
	 * Toggles the working mode between 0 (screen) and 1 (overlay), and the label shows the new
	 * mode: stored 0 shows overlay and saves 1. apply() updates the in-memory preferences at once,
	 * so the colorFilter call below already draws in the new mode.
	 */
	public void button_click_mode(View v) {
		SharedPreferences pref = this.getSharedPreferences("pref", MODE_PRIVATE);
		int mode = pref.getInt("filtermode", 1);
        TextView tv = (TextView) findViewById(R.id.TextView_drawingmode);
        int pref_mode;
        
		if (mode == 0) {
			tv.setText(getString(R.string.overlay));
			pref_mode = 1;
		} else {
			tv.setText(getString(R.string.screen));
			pref_mode = 0;
		}
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("filtermode", pref_mode);
	    editor.apply();
	    
		// Redraws the last working color stored by colorFilter rather than rebuilding one from
		// hsv.
		int filtercolor = pref.getInt("filtercolor", 0xff818181);
		colorFilter(filtercolor, alpha);
	}
	
	/**
	 * Mode 0 shows screen and any other value overlay; a missing key counts as overlay.
	 */
	public void setDrawingModeName() {
		SharedPreferences pref = this.getSharedPreferences("pref", MODE_PRIVATE);
		int mode = pref.getInt("filtermode", 1);
        TextView tv = (TextView) findViewById(R.id.TextView_drawingmode);
        
		if (mode == 0) {
			tv.setText(getString(R.string.screen));
		} else {
			tv.setText(getString(R.string.overlay));
		}
	}

	/**
	 * Discards edits by loading the applied color, opacity and mode back into the working keys and
	 * controls.
	 */
	public void button_click_back(View v) {
		SharedPreferences pref2 = this.getSharedPreferences("pref", MODE_PRIVATE);
	    int filtercolor = pref2.getInt("filtercolor_apply", 0xff818181);
	    int alpha_apply = pref2.getInt("filteralpha_apply", 0xff);
	    int filtermode = pref2.getInt("filtermode_apply", 1);
	    
	    SharedPreferences.Editor editor = pref2.edit();
	    editor.putInt("filtermode", filtermode);
	    editor.apply();
	    setDrawingModeName();
	    
	    // colorFilter runs before hsv is reloaded, so its inner displayValue first sets the bars
	    // from the old hsv. The setProgress calls below then fire the listeners wherever a bar's
	    // value changes; they copy the restored values into hsv and alpha and redraw.
	    colorFilter(filtercolor, alpha_apply);
	    Color.colorToHSV(filtercolor, hsv);
	    // Example: 0xff406080 has hue 210, saturation 0.5 and value about 0.502, giving bars 210,
	    // 50 and 50.
	    int progress1 = (int)hsv[0];
	    int progress2 = (int)(hsv[1] * 100);
	    int progress3 = (int)(hsv[2] * 100);
	    int progress4 = alpha_apply;
	    
	    SeekBar seekBar1 = (SeekBar)findViewById(R.id.SeekBar1);
	    SeekBar seekBar2 = (SeekBar)findViewById(R.id.SeekBar2);
	    SeekBar seekBar3 = (SeekBar)findViewById(R.id.SeekBar3);
	    SeekBar seekBar4 = (SeekBar)findViewById(R.id.SeekBar4);
	    seekBar1.setProgress(progress1);
    	seekBar2.setProgress(progress2);
    	seekBar3.setProgress(progress3);
    	seekBar4.setProgress(progress4);
	}
	
	/**
	 * Commits the working color, mode and current alpha to the *_apply keys, derives the calendar
	 * shades from the color's hue, then closes.
	 */
	public void button_click_ok(View v) {
		SharedPreferences pref3 = ColorPicker.this.getSharedPreferences("pref", MODE_PRIVATE);
	    int filtercolor = pref3.getInt("filtercolor", 0xff818181);
	    int filtermode = pref3.getInt("filtermode", 1);
	    
	    SharedPreferences.Editor editor = pref3.edit();
	    editor.putInt("filtercolor_apply", filtercolor);
	    editor.putInt("filteralpha_apply", alpha);
	    editor.putInt("filtermode_apply", filtermode);
	    editor.apply();
	    
	    // A gray input (saturation exactly 0) keeps every derived shade gray. Any other color gets
	    // fixed saturations, so only its hue carries over.
	    float[] calhsv = new float[3];
	    Color.colorToHSV(filtercolor, calhsv);
	    final float sat0 = 0F;
	    float sat1 = 0.35F;
	    float sat2 = 0.25F;
	    float sat3 = 0.18F;
	    float sat4 = 0.15F;
	    float val0 = 0.11F;
	    float val1 = 0.14F;
	    float val2 = 0.18F;
	    float val3 = 0.21F;
	    
	    boolean flag = false;
	    // calhsv[1] is overwritten with 0 exactly when it was 0, so the later calhsv[1] == 0F
	    // checks still mean a gray input. The default 0xff818181 has equal channels and counts as
	    // gray.
	    if (calhsv[1] == 0F) {
	    	calhsv[1] = sat0;
	    	flag = true;
	    } else {
	    	calhsv[1] = sat1;
	    }
	    
	    // Day shades run from darkest to lightest: value 0.11, 0.14, 0.18 and 0.21 with saturation
	    // 0.35, 0.25, 0.18 and 0.15.
	    int day_color0 = Color.HSVToColor(new float[]{calhsv[0], calhsv[1], val0});
		int day_color1 = Color.HSVToColor(new float[]{calhsv[0], flag ? sat0 : sat2, val1});
		int day_color2 = Color.HSVToColor(new float[]{calhsv[0], flag ? sat0 : sat3, val2});
		int day_color3 = Color.HSVToColor(new float[]{calhsv[0], flag ? sat0 : sat4, val3});
		editor.putInt("calendarbg_day", day_color0);
	    editor.putInt("calendarbg_day_plus1", day_color1);
	    editor.putInt("calendarbg_day_plus2", day_color2);
	    editor.putInt("calendarbg_day_plus3", day_color3);
	    editor.apply();

	    // Week, today, tap and dialog shades keep the hue with saturation 0.35 (0 for gray) at
	    // values 0.31, 0.41, 0.34 and 0.11.
	    float[] calhsv2 = new float[3];
	    Color.colorToHSV(filtercolor, calhsv2);
	    float val4 = 0.31F;
	    
	    if (calhsv[1] == 0F) {
	    	calhsv2[1] = 0F;
	    } else {
	    	calhsv2[1] = 0.35F;
	    }
	    
	    int week_color = Color.HSVToColor(new float[]{calhsv2[0], calhsv2[1], val4});
	    editor.putInt("calendarbg_week", week_color);
	    editor.apply();
	    
	    Color.colorToHSV(filtercolor, calhsv2);
	    float val5 = 0.41F;
	    float val6 = 0.34F;
	    
	    if (calhsv[1] == 0F) {
	    	calhsv2[1] = 0F;
	    } else {
	    	calhsv2[1] = 0.35F;
	    }
	    
	    int today_color = Color.HSVToColor(new float[]{calhsv2[0], calhsv2[1], val5});
	    int tap_color = Color.HSVToColor(new float[]{calhsv2[0], calhsv2[1], val6});
	    editor.putInt("calendarbg_today", today_color);
	    editor.putInt("calendarbg_tap", tap_color);
	    editor.apply();
	    
	    Color.colorToHSV(filtercolor, calhsv2);
	    float sat_sunday = 0.29F;
	    float val_sunday = 0.40F;
	    	    
	    // Sunday picks a fixed shade by hue band. Above 285 or below 18 it gets hue 38 (value 0.40
	    // or 0.43); from 18 up to 35 it gets hue 35; otherwise hue 0. Example: red 0xff804540 has
	    // hue about 4.7, giving 38, 0.39, 0.43, while blue 0xff406080 (hue 210) gives 0, 0.29,
	    // 0.40.
	    int sunday_color;
	    if (calhsv2[0] > 285F) {
	    	sunday_color = Color.HSVToColor(new float[]{38F, 0.39F, 0.4F});
	    } else if (calhsv2[0] < 18F) {
	    	sunday_color = Color.HSVToColor(new float[]{38F, 0.39F, 0.43F});
	    } else if (calhsv2[0] >= 18F && calhsv2[0] < 35F) {
	    	sunday_color = Color.HSVToColor(new float[]{35F, 0.54F, 0.45F});
	    } else {
	    	sunday_color = Color.HSVToColor(new float[]{0F, sat_sunday, val_sunday});
	    }
	    
	    // A gray input takes the hue-0 Sunday shade whatever its hue band.
	    if (calhsv[1] == 0F) {
	    	sunday_color = Color.HSVToColor(new float[]{0F, sat_sunday, val_sunday});
	    }
	    editor.putInt("calendarbg_sunday", sunday_color);
	    editor.apply();
	    
	    float[] calhsv3 = new float[3];
	    Color.colorToHSV(filtercolor, calhsv3);
	    
	    if (calhsv[1] == 0F) {
	    	calhsv3[1] = 0F;
	    } else {
	    	calhsv3[1] = 0.35F;
	    }
	    
	    calhsv3[2] = 0.11F;
	    int dialog_color = Color.HSVToColor(new float[]{calhsv3[0], calhsv3[1], calhsv3[2]});
	    editor.putInt("calendarbg_dialog", dialog_color);
	    editor.apply();
	    
	    finish();
	}
	
	/**
	 * Glow needs more than 40 MB free, as measured in onCreate. Otherwise the flag is not written,
	 * the box is unchecked and a warning appears; its OK stores screen mode (0).
	 */
	public void onClickCheckBox_glow(View v) {
        CheckBox checkbox_glow = (CheckBox) v;
        boolean checked = checkbox_glow.isChecked();
    	SharedPreferences pref7 = ColorPicker.this.getSharedPreferences("pref", MODE_PRIVATE);
    	if (memory > 40) {
    		int filtercolor = pref7.getInt("filtercolor", 0xff818181);
    		if (checked) {
        		SharedPreferences.Editor editor = pref7.edit();
        		editor.putBoolean("glow_flag", true);
    	    	editor.apply();
        	} else {
        		SharedPreferences.Editor editor = pref7.edit();
        		editor.putBoolean("glow_flag", false);
    	    	editor.apply();
        	}
   		    // Redraws the working color so the preview shows the glow change.
   		    colorFilter(filtercolor, alpha);
    	} else {
    		new AlertDialog.Builder(ColorPicker.this).setMessage(getString(R.string.message_tolowmemory))
    		.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
		    		SharedPreferences.Editor editor9 = pref7.edit();
		    		editor9.putInt("filtermode", 0);
		    	    editor9.apply();
		    	    
		    	    dialog.dismiss();
				}
			}).show();
    		
    		final CheckBox checkbox = (CheckBox) findViewById(R.id.checkbox_glow);
    		checkbox.setChecked(false);
    	}
	}

	/**
	 * Checking shadow also forces screen mode (0) and refreshes the label; unchecking leaves the
	 * mode as it is. Both paths redraw.
	 */
	public void onClickCheckBox_shadow(View v) {
		CheckBox checkbox_shadow = (CheckBox) v;
	    boolean checked = checkbox_shadow.isChecked();
    	SharedPreferences pref6 = ColorPicker.this.getSharedPreferences("pref", MODE_PRIVATE);
    	
    	SharedPreferences.Editor editor8 = pref6.edit();
    	if (checked) {
    		editor8.putBoolean("shadow_flag", true);
    		editor8.putInt("filtermode", 0);
    	} else {
    		editor8.putBoolean("shadow_flag", false);
    	}
    	editor8.apply();

    	setDrawingModeName();
    	int filtercolor = pref6.getInt("filtercolor", 0xff818181);
    	colorFilter(filtercolor, alpha);
	}

	/**
	 * Saves color and alpha as the working values, shows the color code, and rebuilds both
	 * previews from drawables tinted in the stored mode. Expects an opaque color, so that
	 * toHexString yields eight digits and substring(2) drops just the alpha byte. Preferences are
	 * written before any bitmap work, so an OutOfMemoryError still leaves the new values stored.
	 */
	@SuppressLint("NewApi")
	public void colorFilter(int color, int alpha) {
		try {
			SharedPreferences pref4 = this.getSharedPreferences("pref", MODE_PRIVATE);
			SharedPreferences pref_pref = PreferenceManager.getDefaultSharedPreferences(this);
			int mode = pref4.getInt("filtermode", 1);
			
			SharedPreferences.Editor editor = pref4.edit();
			editor.putInt("filtercolor", color);
			editor.putInt("filteralpha", alpha);
			editor.apply();
			
			TextView tv = (TextView) findViewById(R.id.TextView_color);
		    
		    String colorstr = Integer.toHexString(color);
		    colorstr = colorstr.substring(2);
		    
			// Three codes one step off the blue, yellow and red presets are shown as those
			// presets' codes.
			switch (colorstr) {
			case "3f6080":
				colorstr = "406080";
				break;
			case "80743f":
				colorstr = "807540";
				break;
			case "80443f":
				colorstr = "804540";
				break;
			default:
				break;
			}
			
			tv.setText(getString(R.string.colorcode) + ": #" + colorstr);
			
		    boolean glowflag = pref4.getBoolean("glow_flag", false);
		    boolean shadowflag = pref4.getBoolean("shadow_flag", false);
		    boolean prefkey_highimage = pref_pref.getBoolean("prefkey_highimage", false);
		    
		    colorstr = Integer.toHexString(color);
		    colorstr = colorstr.substring(2);
		    String colorstr_alpha = Integer.toHexString(alpha);
		    // Alpha digits and the six color digits form the tint's ARGB, and a short alpha still
		    // lands in the top byte: 228 gives "e4406080", and 5 gives "5406080", which is
		    // 0x05406080. Parsing as a long is needed because values of 0x80000000 and up exceed
		    // int.
		    String colorstr2 = colorstr_alpha + colorstr;
		    int colorint_alpha = (int) Long.parseLong(colorstr2, 16);
		    
		    int image1_id = R.drawable.p9x;
		    int image2_id = R.drawable.h9x;
		    int image3_id = R.drawable.p18x;
		    
		    if (!prefkey_highimage) {
		    	image1_id = R.drawable.p9l;
		    	image2_id = R.drawable.h9l;
		    	image3_id = R.drawable.p18l;
		    }
		    
		    // Hemisphere "2" turns the images 180 degrees; any other number keeps them upright.
		    int HemisphereMode = Integer.parseInt(pref_pref.getString("hemisphere", "1"));
		    
		    Bitmap base9_apply;
		    if (HemisphereMode == 2) { //south
				Matrix matrix = new Matrix();
				matrix.postRotate(180);
				Bitmap base9_apply_src;
				if (shadowflag) {
					base9_apply_src = BitmapFactory.decodeResource(getResources(), image2_id);
				} else {
					base9_apply_src = BitmapFactory.decodeResource(getResources(), image1_id);
				}
				int width1 = base9_apply_src.getWidth();
				// The crop is width by width, so the drawable is taken as square before turning;
				// the result is scaled to 294 square, the same as the upright case.
				Bitmap base9_apply_src2 = Bitmap.createBitmap(base9_apply_src, 0, 0, width1, width1, matrix, true);
				base9_apply = Bitmap.createScaledBitmap(base9_apply_src2, 294, 294, true);
			} else { //north
				base9_apply = shadowflag ? BitmapFactory.decodeResource(getResources(), image2_id) :
				BitmapFactory.decodeResource(getResources(), image1_id);
				base9_apply = Bitmap.createScaledBitmap(base9_apply, 294, 294, true);
			}
			
			Paint paint = new Paint();
		    Paint paint2 = new Paint();
			ImageView iv = (ImageView) findViewById(R.id.imageView);
			 
			int[] offsetXY = new int[2];
			
			paint.setMaskFilter(new BlurMaskFilter(6 * 3, BlurMaskFilter.Blur.NORMAL));
			Bitmap base17;
			if (glowflag) {
			    // extractAlpha yields the blurred outline and fills offsetXY with where it must be
			    // drawn. Copying to ARGB_8888 makes it mutable for setPremultiplied. Without glow,
			    // offsetXY stays 0, 0 for both previews.
			    base17 = base9_apply.extractAlpha(paint, offsetXY).copy(Bitmap.Config.ARGB_8888, true);
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					if (!base17.isPremultiplied()) {
					    base17.setPremultiplied(true);
			        }
			    }
			} else {
			    base17 = base9_apply.copy(Bitmap.Config.ARGB_8888, true);
			}
	        
			// base18 starts as a copy of the image. The outline is drawn onto it, then the image
			// again through SRC_IN, which paints the tinted copy only where base18 already has
			// pixels.
			Bitmap base18 = Bitmap.createScaledBitmap(
        			base9_apply.copy(Bitmap.Config.ARGB_8888, true), 294, 294, true);

	        Canvas canvas18 = new Canvas(base18);
	        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        
	        // Mode 0 lightens with SCREEN; any other mode uses OVERLAY.
	        if (mode == 0) {
	        	paint2.setColorFilter(new PorterDuffColorFilter(colorint_alpha,
	                    PorterDuff.Mode.SCREEN));
	        } else {
	        	paint2.setColorFilter(new PorterDuffColorFilter(colorint_alpha,
	        			PorterDuff.Mode.OVERLAY));
	        }
	        
	        // The paint's alpha sets how strongly the tinted layer covers the untinted copy
	        // beneath it.
	        paint2.setAlpha(alpha);
	        canvas18.drawBitmap(base17, offsetXY[0], offsetXY[1], paint);
	        canvas18.drawBitmap(base9_apply, 0, 0, paint2);
	        iv.setImageBitmap(base18);
	   
	        // The second preview repeats the same steps for the other drawable and shows it in
	        // imageView2; the shadow flag does not change which image this is.
	        Bitmap base9_apply2;
	        if (HemisphereMode == 2) { //south
				Matrix matrix2 = new Matrix();
				matrix2.postRotate(180);
				Bitmap base9_apply_src3 = BitmapFactory.decodeResource(getResources(), image3_id);
				int width2 = base9_apply_src3.getWidth();
				base9_apply_src3 = Bitmap.createBitmap(base9_apply_src3, 0, 0, width2, width2, matrix2, true);
				base9_apply2 = Bitmap.createScaledBitmap(base9_apply_src3, 294, 294, true);
			} else { //north
				base9_apply2 = BitmapFactory.decodeResource(getResources(), image3_id);
				base9_apply2 = Bitmap.createScaledBitmap(base9_apply2, 294, 294, true);
			}
			
			Paint paint3 = new Paint();
		    Paint paint4 = new Paint();
		    ImageView iv2 = (ImageView) findViewById(R.id.imageView2);
			 
			paint3.setMaskFilter(new BlurMaskFilter(6 * 3, BlurMaskFilter.Blur.NORMAL));
			Bitmap base20;
			if (glowflag) {
			    base20 = base9_apply2.extractAlpha(paint3, offsetXY).copy(Bitmap.Config.ARGB_8888, true);
			    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					if (!base20.isPremultiplied()) {
						base20.setPremultiplied(true);
			        }
					
			    }
			} else {
			    base20 = base9_apply2.copy(Bitmap.Config.ARGB_8888, true);
			}
	        
			Bitmap base21 = Bitmap.createScaledBitmap(
        			base9_apply2.copy(Bitmap.Config.ARGB_8888, true), 294, 294, true);

	        Canvas canvas21 = new Canvas(base21);
	        paint4.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        
	        if (mode == 0) {
	        	paint4.setColorFilter(new PorterDuffColorFilter(colorint_alpha,
	                    PorterDuff.Mode.SCREEN));
	        } else {
	        	paint4.setColorFilter(new PorterDuffColorFilter(colorint_alpha,
	        			PorterDuff.Mode.OVERLAY));
	        }
	        
	        paint4.setAlpha(alpha);
	        canvas21.drawBitmap(base20, offsetXY[0], offsetXY[1], paint3);
	        canvas21.drawBitmap(base9_apply2, 0, 0, paint4);
	        iv2.setImageBitmap(base21);
	        
	        // Reached only when both previews were built; moves the bars and labels to hsv and
	        // alpha.
	        displayValue();
		} catch (OutOfMemoryError e) {
			AlertDialog.Builder ad = new AlertDialog.Builder(ColorPicker.this).setMessage(getString(R.string.message_tolowmemory2))
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
				    	    dialog.dismiss();
						}
					});
			
			ad.show();
		}
	}
	
	/**
	 * Asks for a hex code and applies it on OK; Cancel changes nothing.
	 */
	public void directColorCode() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getString(R.string.input_colorcode));

	    final View view = View.inflate(ColorPicker.this, R.layout.customdialog_colorcode, null);
		
	    alertDialogBuilder.setView(view);
	    
	    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final EditText editText = (EditText) view.findViewById(R.id.editText_colorcode);
				String editStr = editText.getText().toString();
				StringBuilder editStr2 = new StringBuilder(editStr);
				
				// Input shorter than 6 digits is padded with leading "f", e.g. "80" becomes
				// "ffff80". Longer input and non-hex text are neither parsed nor applied.
				if (!editStr.matches("[0-9a-fA-F]{0,6}")) return;
				if (!editStr2.toString().equals("")) {
					// The code's own alpha of 228 goes to the static alpha, so the alpha bar and OK keep it.
					alpha = 228;
					if (editStr2.length() < 6 && editStr2.length() > 0) {
						// pad short codes with leading "f" up to six digits
						int num0 = 6 - editStr2.length();
						for (int i = 0; i < num0; i++) {
							editStr2.insert(0, "f");
						}
					    editStr2.insert(0, "ff");
					    // The added "ff" makes the color opaque, as colorFilter's label code
					    // expects. Reading it as a long and then casting keeps codes such as
					    // "ffffff80", which exceed int as a signed value.
					    int color0 = (int) Long.parseLong(editStr2.toString(), 16);
					    Color.colorToHSV(color0, hsv);
					    colorFilter(color0, alpha);
					} else if (editStr2.length() == 6) {
					    editStr2.insert(0, "ff");
					    int color0 = (int) Long.parseLong(editStr2.toString(), 16);
					    Color.colorToHSV(color0, hsv);
					    colorFilter(color0, alpha);
					}
					
					TextView tv = (TextView) findViewById(R.id.TextView_color);
					// Set last, so the typed code, padded and in the user's letter case, stays
					// shown over the label that colorFilter wrote.
					StringBuilder editStr3 = new StringBuilder(editStr2.substring(2));
				    tv.setText(getString(R.string.colorcode) + ": #" + editStr3);
				}
			}
		});
	    
	    alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	    
	    alertDialogBuilder.show();
	}
	
	/**
	 * Hue goes to the bar as whole degrees, and saturation and value as truncated hundredths
	 * (0.502 gives 50). Labels are read back from the bars, so they show any value a bar clamped.
	 */
	public void displayValue() {
		seekBar1.setProgress((int) hsv[0]);
    	seekBar2.setProgress((int) (hsv[1] * 100));
    	seekBar3.setProgress((int) (hsv[2] * 100));
    	seekBar4.setProgress(alpha);
    	
    	String str1 = getString(R.string.hue) + ": " + String.valueOf(seekBar1.getProgress());
		String str2 = getString(R.string.saturation) + ": " + seekBar2.getProgress();
		String str3 = getString(R.string.brightness) + ": " + seekBar3.getProgress();
		String str4 = getString(R.string.transparency) + ": " + seekBar4.getProgress();
		tv1.setText(str1);
		tv2.setText(str2);
		tv3.setText(str3);
		tv4.setText(str4);
	}
}
