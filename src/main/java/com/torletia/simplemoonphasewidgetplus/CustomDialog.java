/*
 * Shows a dialog for one tapped calendar date: a moon image for that day's phase, the date, any
 * principal phase that falls on it with its local time, the moon age, optional moon rise/set
 * times, and the stored memo with its colour mark. onCreateDialog reads the tapped date from the
 * fragment arguments into static fields, builds the views and wires the previous, next, today,
 * edit and memo-toggle taps. Each tap rewrites those fields and then runs the display methods in a
 * fixed order. displayDate must run before displayPhaseName, because it refreshes the shared image
 * index that the phase-band names read. commonDisplayMemo runs last, because it recomputes the
 * numeric date key that the memo lookups and the edit screen use.
 */
package com.torletia.simplemoonphasewidgetplus;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日付タップ時の Dialog 表示
 */
public class CustomDialog extends DialogFragment {

	/**
	 * Static, so it is shared by every instance of this fragment; the memo click listeners look up
	 * the memo TextView through it.
	 */
	private static Dialog dialog;
	/**
	 * The displayed date lives in static fields shared by all instances. tmp_year, tmp_month (1 to
	 * 12) and tmp_day are moved by the buttons. index is the moon image index. date_int is the
	 * yyyyMMdd key used for memo lookups.
	 */
	static int index,tmp_day, tmp_month, tmp_year, date_int, dateDay, dateMonth, dateYear, endDay;
	private Button buttonJump;
	private TextView textview, textMemo, memoView, txtDate, txtPhaseName, txtPhaseHour, txtMoonAge, txtMoonRise, txtMoonSet, txtCulmination, txtSpace;
	private ImageView memoView3, imgMoon, markImg;
	private static SimpleDao dao;
	/**
	 * Set by displayMemo to the number of line breaks in the current memo text.
	 */
	private static int newlineCount;
	private int imgIndex;
	
	/**
	 * Moon images in phase order. The index from getImageIndex (0 to 35) selects one, so the array
	 * needs exactly 36 entries.
	 */
	int[] moonImages = { R.drawable.p0x, R.drawable.p1x, R.drawable.p2x, R.drawable.p3x, R.drawable.p4x, R.drawable.p5x, R.drawable.p6x, R.drawable.p7x, R.drawable.p8x, R.drawable.p9x,
			R.drawable.p10x, R.drawable.p11x, R.drawable.p12x, R.drawable.p13x, R.drawable.p14x, R.drawable.p15x, R.drawable.p16x, R.drawable.p17x, R.drawable.p18x, R.drawable.p19x,
			R.drawable.p20x, R.drawable.p21x, R.drawable.p22x, R.drawable.p23x, R.drawable.p24x, R.drawable.p25x, R.drawable.p26x, R.drawable.p27x, R.drawable.p28x, R.drawable.p29x,
			R.drawable.p30x, R.drawable.p31x, R.drawable.p32x, R.drawable.p33x, R.drawable.p34x, R.drawable.p35x  };

	/**
	 * Mark images selected by the mark colour number stored with a memo, so stored values must
	 * stay within 0 to 7.
	 */
	int[] markImages = { R.drawable.moon_def, R.drawable.moon_magenta, R.drawable.moon_purple, R.drawable.moon_blue,
			R.drawable.moon_green, R.drawable.moon_yellow, R.drawable.moon_pink, R.drawable.moon_orange };

	String[] month_en = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

	/**
	 * Fifty latitude/longitude pairs. displayMoonRiseSet reads row prefNo-1 for a stored setting
	 * value from 1 to 50, so a value outside that range (other than 51, which is handled
	 * separately) would index past the table.
	 */
	double[][] latLong = { { 43.063968, 141.347899 }, { 40.824623, 140.740593 }, { 39.703531, 141.152667 }, { 38.268839, 140.872103 }, { 39.718635, 140.102415 },
			               { 38.240437, 140.363634 }, { 37.750299, 140.467521 }, { 36.341813, 140.446793 }, { 36.565725, 139.883565 }, { 36.391251, 139.060848 },
			               { 35.857428, 139.648933 }, { 35.605058, 140.123308 }, { 35.689521, 139.691704 }, { 35.447753, 139.642514 }, { 37.902418, 139.023221 },
			               { 36.695290, 137.211338 }, { 36.594682, 136.625573 }, { 36.065219, 136.221642 }, { 35.664158, 138.568449 }, { 36.651289, 138.181224 },
			               { 35.391227, 136.722291 }, { 34.976978, 138.383054 }, { 35.180188, 136.906565 }, { 34.730283, 136.508591 }, { 35.004531,  135.86859 },
			               { 35.021365, 135.755481 }, { 34.686297, 135.519661 }, { 34.691279, 135.183025 }, { 34.685333, 135.832744 }, { 34.226034, 135.167506 },
				           { 35.503869, 134.237672 }, { 35.472297, 133.050499 }, { 34.661755, 133.934407 }, { 34.396560, 132.459622 }, { 34.186121, 131.470500 },
				           { 34.065761, 134.559279 }, { 34.340149, 134.043444 }, { 33.841660, 132.765362 }, { 33.559705, 133.531080 }, { 33.606785, 130.418314 },
				           { 33.249367, 130.298822 }, { 32.744839, 129.873756 }, { 32.789828, 130.741667 }, { 33.238194, 131.612591 }, { 31.911090, 131.423855 },
				           { 31.560148, 130.557981 }, { 26.212401, 127.680932 }, { 43.333300, 145.583300 }, { 27.083300, 142.183300 }, { 24.340700, 124.155600 } };
	
	/**
	 * Builds the dialog. The content view is set first because every findViewById below depends on
	 * it. Next the initial date is read, the four display methods fill the views, and the click
	 * listeners are attached. The memo itself is first filled by onResume, not here.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Hemisphere setting (selects the northern or southern layout)
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Any value other than "1", including a setting that was never stored, would pick the
		// southern layout; the default "1" gives the northern one.
		String hemisphere = sharedPreferences.getString("hemisphere", "1");
		
		dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		// ダイアログ外をタッチで Dialog を消すための設定
		dialog.setCanceledOnTouchOutside(true); 
		
		// The two layouts must both define every view id looked up below, since the same code
		// serves either.
		if (hemisphere.equals("1"))
			dialog.setContentView(R.layout.customdialog);
		else
			dialog.setContentView(R.layout.customdialog_so);
		
		// Colours live in a separate private preferences file named "pref", not in the default
		// preferences read above.
		SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
		
		// カレンダーの背景色を変えているかどうか
		boolean calendarbg = sharedPreferences.getBoolean("prefkey_calendarcolor_back", false) ;
		RelativeLayout layoutMoon = (RelativeLayout) dialog.findViewById(R.id.layout_moon);
		
		if (calendarbg) {
			// A custom dialog background is used only when the calendar background option is on;
			// otherwise the same dark value is used as the fallback default.
			int setBgcolor1 = pref.getInt("calendarbg_dialog", 0xff1c1c1c);
			layoutMoon.setBackgroundColor(setBgcolor1);
		} else {
			layoutMoon.setBackgroundColor(0xff1c1c1c);
		}
		
		// タップした日付に対応したカレンダーイメージの index を取得
		index = getArguments().getInt("imgindex0");
		// A missing key yields 0 from getInt, so callers must supply all three of tapDay, tapMonth
		// and tapYear.
		tmp_day = getArguments().getInt("tapDay");
		tmp_month = getArguments().getInt("tapMonth");
		tmp_year = getArguments().getInt("tapYear");
		
		// Int 型で日付を長押しして MEMO 編集画面で記入を引き出すために使用
		String tmp_month_zero = "";
		String tmp_day_zero = "";
		if (tmp_month < 10) tmp_month_zero = "0";
		if (tmp_day < 10) tmp_day_zero = "0";
        // Builds a yyyyMMdd number by zero-padding month and day. Month 3 and day 7 append "0307"
        // to the year digits.
        String date_str = String.valueOf(tmp_year)+tmp_month_zero+String.valueOf(tmp_month)+tmp_day_zero+String.valueOf(tmp_day);

		// This key matches the one passed to the memo edit screen and used for database lookups.
		date_int = Integer.parseInt(date_str);	
	    
		txtDate = (TextView) dialog.findViewById(R.id.txtDate);
		txtPhaseName = (TextView) dialog.findViewById(R.id.txtPhaseName);
		txtPhaseHour = (TextView) dialog.findViewById(R.id.txtPhaseHour);
		txtMoonAge = (TextView) dialog.findViewById(R.id.txtMoonAge);
		imgMoon = (ImageView)dialog.findViewById(R.id.imgDialogMoon);
		
		txtMoonRise = (TextView) dialog.findViewById(R.id.txtMoonRise);
		txtMoonSet = (TextView) dialog.findViewById(R.id.txtMoonSet);
		txtCulmination = (TextView) dialog.findViewById(R.id.txtCulmination);
		txtSpace = (TextView) dialog.findViewById(R.id.txtSpace);
		textMemo = (TextView) dialog.findViewById(R.id.memoText);
		markImg = (ImageView) dialog.findViewById(R.id.markImg);

		// Memo text and the "memo hidden" mark
	    this.memoView = (TextView) dialog.findViewById(R.id.memoText);
		// The same views are fetched again into final locals further down for use by the memo
		// listeners.
		this.memoView3 = (ImageView) dialog.findViewById(R.id.markShowMemo); 
		
		// Date
		displayDate();
	    
		// Phase Name
	    displayPhaseName();
	    
	    // Moon age
	    displayMoonage();
		     
	    // Moon rise/set time
	    displayMoonRiseSet();

	    // Steps back one day. The date fields are changed first, then every display is refreshed
	    // from them.
	    ImageButton button = (ImageButton) dialog.findViewById(R.id.button);
	    button.setOnClickListener(new OnClickListener() {
	      public void onClick(View v) {
		  
		      // Previous(<) button pressed
	    	  tmp_day = tmp_day -1;
    		  
	    	  // Going below day 1 moves to the previous month, and month 0 wraps to month 12 of
	    	  // the year before. The day then becomes that month's last day, e.g. day 1 of month 3
	    	  // becomes the last day of month 2, which is 28 or 29.
	    	  if (tmp_day < 1) {
	    		  tmp_month = tmp_month - 1;
	    		  if (tmp_month < 1) {
	    			  tmp_month = 12;
		    		  tmp_year = tmp_year - 1;
	    		  }
	    		  // getEndDay is passed day 1 so that setting the calendar cannot roll into the
	    		  // next month.
	    		  tmp_day = getEndDay(tmp_year, tmp_month, 1);
	    	  }
	    	  
	    	  displayDate();						// Display date
	    	  displayPhaseName();					// Display phasename
	    	  displayMoonage(); 					// Display Moonage
	    	  displayMoonRiseSet();					// Moon rise/set time
	    	  // This call goes last because it recomputes date_int from the new fields; the memo
	    	  // edit button sends whatever date_int holds.
	    	  commonDisplayMemo();					// Display memo
	      }
	    });

	    ImageButton button2 = (ImageButton) dialog.findViewById(R.id.button2);
	    button2.setOnClickListener(new OnClickListener() {
	      public void onClick(View v) {
		  
	    	  // Next(>) button pressed
	    	  tmp_day = tmp_day +1;
	    	  
	    	  // Past the month's last day, the date goes to day 1 of the next month, and month 13
	    	  // wraps to month 1 of the next year.
	    	  if (tmp_day > getEndDay(tmp_year,tmp_month,1)){
	    		  tmp_day = 1;
	    		  tmp_month = tmp_month + 1;
	    		  if (tmp_month> 12) {
	    			  tmp_month = 1;
	    			  tmp_year = tmp_year + 1;
	    		  }
	    	  }
	    	  
	    	  displayDate();						// Display date
	    	  displayPhaseName();					// Display phasename
	    	  displayMoonage(); 					// Display Moonage
	    	  displayMoonRiseSet();					// Moon rise/set time
	    	  commonDisplayMemo();					// Display memo
	      }
	    });
	    
		//------------------------------------------------------------------------------
		// 背景をタップされても以後処理終了を有効にするための処理
		//------------------------------------------------------------------------------
		RelativeLayout buttonMoonimg = (RelativeLayout) dialog.findViewById(R.id.nodismiss);
		// An empty listener makes this area consume taps itself, so touches on the dialog body are
		// not treated as outside touches that cancel the dialog.
		buttonMoonimg.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View arg0) {
	            
	        }
		});
		
	    // Return Today
	    Button button4 = (Button) dialog.findViewById(R.id.button4);
	    button4.setOnClickListener(new OnClickListener() {
	      public void onClick(View v) {
	    	  Calendar cal1 = Calendar.getInstance();
	    	  
	    	  int now_year = cal1.get(Calendar.YEAR);
	    	  // Calendar.MONTH is zero-based, so 1 is added to match tmp_month's 1 to 12 range.
	    	  int now_month = cal1.get(Calendar.MONTH)+1 ;
	    	  int now_day = cal1.get(Calendar.DAY_OF_MONTH);
	    	  
	    	  // Initialization
	    	  tmp_year =now_year;
	    	  tmp_month = now_month;
	    	  tmp_day = now_day;
	    	  
	    	  displayDate();						// Display date
	    	  displayPhaseName();					// Display phasename
	    	  displayMoonage(); 					// Display Moonage
	    	  displayMoonRiseSet();					// Moon rise/set time
	    	  commonDisplayMemo();					// Display memo
	      }
	    });
	    
	    // Start Memo Edit Activity
	    ImageButton buttonMemo = (ImageButton) dialog.findViewById(R.id.button_edit); 
	    buttonMemo.setOnClickListener(new OnClickListener() {
	    	public void onClick(View v) {
	    		// Opens the memo editor for the currently shown date key; onResume refreshes the
	    		// memo when the dialog comes back.
	    		Intent intent = new Intent(getActivity(), MemoEdit.class);
	    		// Pass date
	    		intent.putExtra("date", date_int);
			 
	    		// Start Activity
	    		getActivity().startActivity(intent);			
	      }
	    });
	    
		/*****************************************************
		 * 	Set tap action for memo display field
		 * Taps on the memo text and on the surrounding
		 * LinearLayout(android:id="@+id/memoTouchView")
		 * both toggle the memo display
		 * *****************************************************/
		final ImageView memoView3 = (ImageView) dialog.findViewById(R.id.markShowMemo);
		// These locals refer to the same views held in the memoView and memoView3 fields. The
		// anonymous listeners below use the local memoView3.
		final TextView memoView = (TextView) dialog.findViewById(R.id.memoText);
		memoView.setOnClickListener(new OnClickListener() {
		 	@Override
		 	public void onClick(View v) {
		 			
			 	// If there is data
				if (isData(date_int)) {
					SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
					// The flag is shared by all dates and persists across dialogs, so hiding a
					// memo hides memos on every later date too, until toggled back.
					boolean memoViewFlg = pref.getBoolean("memoview_flg", true);
					
					SharedPreferences.Editor e = pref.edit();
			 		
					// Hide memo when true(in other words, memo has been displayed)
			 		if (memoViewFlg) {
			 			// Hiding clears the text. The mark memoView3 is then shown only when the
			 			// stored memo has non-empty text, as a hint that text is hidden.
			 			TextView memo_text = (TextView) dialog.findViewById(R.id.memoText);
			 			memo_text.setText("");
			 				
						e.putBoolean("memoview_flg", false);
						if (isDataText(date_int)) 
							memoView3.setVisibility(View.VISIBLE);
						else 
							memoView3.setVisibility(View.GONE);
					} else {
				 		// Display memo when memo has been hidden
				 		displayMemo();
				 		e.putBoolean("memoview_flg", true);
				 		memoView3.setVisibility(View.GONE);
					}
				 		
					// The toggled flag is written synchronously before the tap returns.
					e.commit();
				} else {
					// With no stored entry for this date, both the hidden-memo hint and the colour
					// mark are removed.
					memoView3.setVisibility(View.GONE);
					markImg.setVisibility(View.GONE);
				}	
		 	}
		   
		});
	   
		LinearLayout memoView2 = (LinearLayout) dialog.findViewById(R.id.memoTouchView);
								  
		// Same toggle as the memo text listener, so a tap on the text or on the surrounding layout
		// behaves identically.
		memoView2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If there is data
				if (isData(date_int)){
					SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
				
					boolean memoViewFlg = pref.getBoolean("memoview_flg", true);
				
					SharedPreferences.Editor e = pref.edit();
				
					// Hide memo when true(in other words, memo has been displayed)
					if (memoViewFlg) {
						TextView memo_text = (TextView) dialog.findViewById(R.id.memoText);
						memo_text.setText("");
					
						e.putBoolean("memoview_flg", false);
						if (isDataText(date_int))
							memoView3.setVisibility(View.VISIBLE);
						else 
							memoView3.setVisibility(View.GONE);
					} else {
					
						// Display memo when memo has been hidden
						displayMemo();
					
						e.putBoolean("memoview_flg", true);
						memoView3.setVisibility(View.GONE);
					}
						
					e.commit();
				} else {
					memoView3.setVisibility(View.GONE);
					markImg.setVisibility(View.GONE);
				}	
			}
		});
				
		return dialog;
	}
	
	
	/***********************************
	 * メモ表示の共通処理
	 ***********************************/
	public void commonDisplayMemo() {
		
		// Refreshes the memo area for the current date. It first rebuilds date_int the same way
		// onCreateDialog does, because the navigation buttons only change tmp_year, tmp_month and
		// tmp_day.
		String tmp_month_zero = "";
    	String tmp_day_zero = "";
    	if (tmp_month < 10) tmp_month_zero = "0";
		if (tmp_day < 10) tmp_day_zero = "0";
        String date_str = String.valueOf(tmp_year)+tmp_month_zero+String.valueOf(tmp_month)+tmp_day_zero+String.valueOf(tmp_day);
		date_int = Integer.parseInt(date_str);
    	
    	if (isData(date_int)) {
    		
			SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
 			boolean memoViewFlg = pref.getBoolean("memoview_flg", true);
 				
 			// When the shared flag says memos are shown, the text is loaded. Otherwise the text is
 			// cleared and the hint appears only if there is text to hide.
 			if (memoViewFlg) {
 				displayMemo();
 				memoView3.setVisibility(View.GONE);
 			} else {
 				memoView.setText("");
 					
 				if (isDataText(date_int))
 					memoView3.setVisibility(View.VISIBLE);
 				else
 					memoView3.setVisibility(View.GONE);
 			}
 			// The colour mark is shown whenever an entry exists, even while its text is hidden,
 			// and updateColor reloads its image.
 			markImg.setVisibility(View.VISIBLE);
    		updateColor();
    	} else {
    		memoView.setText("");
    		memoView3.setVisibility(View.GONE);
    		markImg.setVisibility(View.GONE);
    	}
    }
	
	/**
	 * Runs on first display and on return from the memo editor, so edits made there appear without
	 * reopening the dialog.
	 */
	@Override
    public void onResume() {
    	super.onResume();
    	commonDisplayMemo();
	}
	
	/**
	 * Resets matrix and image so a rotation from the previous date cannot carry over when rotation
	 * is off.
	 */
	public void imgClean(){
		imgMoon.setImageMatrix(null);
    	imgMoon.setImageResource(0);
		imgMoon.setImageDrawable(null);
	}

	public void displayDate(){
		
		// Image cleaning
		imgClean();
		
		// With "pref_general" set to "1", the moon image is turned by the moon's position angle
		// for the shown date; with any other value it is drawn unrotated.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String general = sharedPreferences.getString("pref_general", "2");
		
		// 基準点合わせ
		if (general.equals("1")){
			WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		    Display display = windowManager.getDefaultDisplay();
		    
		    final DisplayMetrics displayMetrics = new DisplayMetrics();
		    display.getMetrics(displayMetrics);
		    // Offsets and pivot below are multiplied by the scaled density so they keep the same
		    // physical size on every screen.
		    final float sc = displayMetrics.scaledDensity;
		    
		    // Phase rotation
		    imgMoon.setScaleType(ScaleType.MATRIX);
		    Matrix matrix = new Matrix();
		    // The angle is negated, so the image turns opposite to the returned position angle. rd
		    // is the same angle in radians for the sin/cos below.
		    float rr = -1*(float)MoonPositionAngle.getPositionAngle(tmp_year, tmp_month, tmp_day);
		    float rd = (float)(Math.PI / 180 * rr);

		    float x0,y0,of,of2,ps;
		    
		    // Tablet and phone layouts use different pivots, offsets and image scales, selected by
		    // a boolean resource.
		    if (isTabletMode()){
		    	x0 = 158 * sc;
		    	y0 = 158 * sc;
			    of = (int)(11 * sc + 0.5f);
			    of2 = 2*sc;
			    ps = 0.64f; // Ratio of phase rotation
		    } else{
			    x0 = 114 * sc;
			    y0 = 114 * sc;
			    of = 16 * sc;
			    of2 = 0;
			    ps = 0.46f; // Ratio of phase rotation
		    }
			    
		    // (x, y) is the point (x0, y0) rotated about the origin by rd. Translating by (x0-x,
		    // y0-y) moves it back, so the image turns about (x0, y0) instead of its top-left
		    // corner; of and of2 then shift it further.
		    float x = (float)( x0*Math.cos(rd) - y0*Math.sin(rd) );
		    float y = (float)( x0*Math.sin(rd) + y0*Math.cos(rd) );
			    
			// Scale, rotate, then translate must stay in this order; the translation is computed
			// for the already rotated pivot.
			matrix.postScale(ps,ps);
			matrix.postRotate(rr);
			matrix.postTranslate(x0-x+of, y0-y+of2);
		    imgMoon.setImageMatrix(matrix);
		}
		    
		// Date
		index = getIndex(tmp_year, tmp_month, tmp_day);
		// Stores the index in the shared field before displayPhaseName reads it, then shows the
		// possibly colour-filtered image.
		imgMoon.setImageBitmap(setColorFilterImg(index));
		
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based, hence tmp_month-1. The time shown is always 00:00
		// because the phase image is computed for the start of the day.
		cal.set(tmp_year,tmp_month-1,tmp_day);
		long millis = cal.getTimeInMillis();
		// The numeric date format and order follow the device locale through DateUtils.
		txtDate.setText(DateUtils.formatDateTime(getActivity(),millis,DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR)+" 00:00");

	}

	public void displayPhaseName(){
		// Looks for a full moon, new moon, first quarter or last quarter on the shown date and
		// shows its name and local time in that phase's colour. Otherwise it shows an English
		// phase-band name for non-Japanese locales, or nothing.
		TimeZone tz0 = TimeZone.getDefault();
		// The standard offset in hours, minutes included (JST: 32400000 / 3600000 = 9, which is
		// 0.375 day; +5:30 gives 5.5). Daylight time is added later in mjd2date.
		double offset = (tz0.getRawOffset()/(3600*1000.0));
		double offset2 = offset / 24;
		
		// The search starts at day 28 of month 1 of the shown year. It moves 30 days per pass for
		// 14 passes, so it spans a little over one year from that seed.
		double mjd = Calcmjd(tmp_year,1,28);

		for (int i=0;i<=13;i++) {
			double mjdm = CalcFullMoon(mjd) + offset2;
			// The new moon search is seeded from the full moon time just found, not from mjd.
			double mjds = CalcNewMoon(mjdm)  + offset2;
			double mjdf = CalcFirstQuarter(mjd)  + offset2;
			double mjdl = CalcLastQuarter(mjd)  + offset2;

			double[] ye_fm = mjd2date(mjdm);
			double[] ye_nm = mjd2date(mjds);
			double[] ye_fq = mjd2date(mjdf);
			double[] ye_lq = mjd2date(mjdl);

			// Formats minutes with two digits, e.g. 5 becomes "05"; the hour is not padded.
			DecimalFormat decimalFormata = new DecimalFormat("#00");

			// Text and colour are reset on every pass, so without a match the result is whatever
			// the last pass wrote.
			txtPhaseName.setText("");
			txtPhaseHour.setText("");
			
			txtPhaseName.setTextColor(0xffffffff);
			txtPhaseHour.setTextColor(0xffffffff);

			// If the locale is not Japanese
			if (Locale.JAPAN.equals(Locale.getDefault()) == false){
				// The bands overlap at 9, 18 and 27, and the later test wins, e.g. index 9 shows
				// "Waxing Gibbous".
				if (index >= 0 && index <= 9 ) txtPhaseName.setText("Waxing Crescent");
				if (index >= 9 && index <= 18 ) txtPhaseName.setText("Waxing Gibbous");
				if (index >= 18 && index <= 27 ) txtPhaseName.setText("Waning Gibbous");
				if (index >= 27 && index <= 35 ) txtPhaseName.setText("Waning Crescent");
				
				txtPhaseName.setTextColor(0xffaaaaaa);
				txtPhaseHour.setTextColor(0xffaaaaaa);
			}
			
			
			
			// A phase counts only when its converted local year, month and day all equal the shown
			// date. The first match ends the search.
			if ( (int)ye_fm[0] == tmp_year  && (int)ye_fm[1]  == tmp_month && (int)ye_fm[2] == tmp_day ) {
				txtPhaseName.setText(getActivity().getString(R.string.fullmoon2));
				txtPhaseHour.setText((int)ye_fm[3]+":"+decimalFormata.format((int)ye_fm[4]));
				txtPhaseName.setTextColor(0xffff1199);
				txtPhaseHour.setTextColor(0xffff1199);
				break;
			} else if ( (int)ye_nm[0] == tmp_year  && (int)ye_nm[1]  == tmp_month && (int)ye_nm[2] == tmp_day ) {
				txtPhaseName.setText(getActivity().getString(R.string.newmoon2));
				txtPhaseHour.setText((int)ye_nm[3]+":"+decimalFormata.format((int)ye_nm[4]));
				txtPhaseName.setTextColor(0xff66ccff);
				txtPhaseHour.setTextColor(0xff66ccff);
				break;
			} else if ( (int)ye_fq[0] == tmp_year  && (int)ye_fq[1]  == tmp_month && (int)ye_fq[2] == tmp_day ) {
				txtPhaseName.setText(getActivity().getString(R.string.firstquarter2));
				txtPhaseHour.setText((int)ye_fq[3]+":"+decimalFormata.format((int)ye_fq[4]));
				txtPhaseName.setTextColor(0xffc9c9c9);
				txtPhaseHour.setTextColor(0xffc9c9c9);
				break;
			} else if ( (int)ye_lq[0] == tmp_year  && (int)ye_lq[1]  == tmp_month && (int)ye_lq[2] == tmp_day ) {
				txtPhaseName.setText(getActivity().getString(R.string.lastquarter2));
				txtPhaseHour.setText((int)ye_lq[3]+":"+decimalFormata.format((int)ye_lq[4]));
				txtPhaseName.setTextColor(0xffc9c9c9);
				txtPhaseHour.setTextColor(0xffc9c9c9);
				break;
			}
			
			// Advances the seed by 30 days for the next pass.
			mjd = mjd + 30;
		}

	}
	
	
	/**
	 *  Calculate moon age
	 */
	public void displayMoonage(){

		// Computes the moon age as days since a computed new moon, using the shown date at local
		// midnight.
		Calendar cal2 = Calendar.getInstance();
		cal2.set(tmp_year,tmp_month-1,tmp_day,0,0,0);
		long date2 = cal2.getTimeInMillis();

		// Converts epoch milliseconds to a Julian day, since 2440587.5 is the Julian day at the
		// Unix epoch.
		double julian = date2/86400000d + 2440587.5d ;
		// k counts whole 29.530589-day periods from the reference value 2451550.09765; t scales k
		// for the small quadratic term.
		double k=Math.floor((julian-2451550.09765d)/29.530589);
		double t=k/1236.85;
		double nmoon = 2451550.09765d+29.530589*k + 0.0001337*t*t - 0.40720*Math.sin((201.5643+385.8169*k)*0.017453292519943)
				          + 0.17241*Math.sin((2.5534+29.1054*k)*0.017453292519943);

		// The sine terms can place the computed new moon after the date. A negative difference is
		// then lifted by 29.5 days, e.g. -0.4 becomes 29.1.
		double d = julian - nmoon ;
		if (d < 0) d = d + 29.5 ;

		DecimalFormat decimalFormat1 = new DecimalFormat("#0.0");
		// One decimal place, e.g. 14.63 shows as "14.6".
		String moonage = decimalFormat1.format(d);

		// Display Moon Age
		txtMoonAge.setText(getActivity().getString(R.string.moonage)+" "+moonage);
	}
	
	
	/**
	 * Display moon rise/set time
	 */
	public void displayMoonRiseSet() {
		
		// Moon rise/set time
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// A stored value of 51 means no table entry; values 1 to 50 pick a row of latLong.
		String prefecture = pref.getString("prefkey_prefecture", "13");
		int prefNo = Integer.parseInt(prefecture);
		
		SharedPreferences pref2 = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
		// The switch comes from default preferences, while the custom coordinates come from the
		// "pref" file.
		boolean dispMoonrise = pref.getBoolean("prefkey_dispmoonriseset", false);
				
		// 独自緯度経度が設定されているかの判断
		if (dispMoonrise){
			txtSpace.setVisibility(View.VISIBLE);
			
			// Coordinates are stored as strings. South latitudes and west longitudes are negated,
			// so north and east stay positive.
			double latValue = Double.parseDouble(pref2.getString("lat_value", "0.0001"));
			if (pref2.getBoolean("lat_North",true) != true ) latValue = latValue * (-1);
			double longValue = Double.parseDouble(pref2.getString("long_value", "0.0001"));
			if (pref2.getBoolean("long_West",true) == true ) longValue = longValue * (-1);
			
			String moonriseset[] = new String[3];
			
			// If unset, no time is shown
			if (Math.abs(latValue) == 0.0001 && Math.abs(longValue) == 0.0001){
				// Both magnitudes equal to the default 0.0001 mean no custom location was entered,
				// so placeholders are shown instead of a calculation.
				moonriseset[0] = "--:--";
				moonriseset[1] = "--:--";
				moonriseset[2]= "--:--";
			} else {
				// The returned array must hold rise, set and culmination times in positions 0, 1
				// and 2.
				moonriseset = MoonRiseSetTime.getMoonRiseSetTime(getActivity(),tmp_year,tmp_month,tmp_day,latValue,longValue);
			}
			
			txtMoonRise.setText(getActivity().getString(R.string.moonrise) + " " +moonriseset[0]);
			txtMoonSet.setText(getActivity().getString(R.string.moonset) + " " +moonriseset[1]);
			txtCulmination.setText(getActivity().getString(R.string.culmination) + " " +moonriseset[2]);	
		}else if(Locale.JAPAN.equals(Locale.getDefault())){
			txtSpace.setVisibility(View.VISIBLE);
			
			// Without custom coordinates, times are shown only in the Japanese locale, using the
			// latLong row for the stored setting. For 51 the spacer is hidden and the time texts
			// are not rewritten.
			if (prefNo != 51) {
				String[] moonriseset = MoonRiseSetTime.getMoonRiseSetTime(getActivity(),tmp_year,tmp_month,tmp_day,
						latLong[prefNo-1][0],latLong[prefNo-1][1]);
				txtMoonRise.setText(getActivity().getString(R.string.moonrise) + " " +moonriseset[0]);
				txtMoonSet.setText(getActivity().getString(R.string.moonset) + " " +moonriseset[1]);
				txtCulmination.setText(getActivity().getString(R.string.culmination) + " " +moonriseset[2]);
			} else txtSpace.setVisibility(View.GONE);
		} else txtSpace.setVisibility(View.GONE);
		
	}
	
	/**
	 * Displays memo
	 */
	public void displayMemo(){
		// Opens the database for each call and closes the helper at the end. The static dao is
		// replaced each time.
		MyDBHelper helper = new MyDBHelper(getActivity(),null,1);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		dao = new SimpleDao(db);
		textMemo.setVisibility(View.VISIBLE);
		markImg.setVisibility(View.VISIBLE);
		
		// Confirm there is memo
		boolean dateFlg = dao.isDate(date_int);
		if (dateFlg) {
			MyDBEntity text = dao.getMemo(date_int);
			MyDBEntity mark = dao.getMarkColor(date_int);
			
			// newlineCount counts "\n" characters by length difference, e.g. "a\nb\nc" is 5 long
			// and 3 without breaks, giving 2.
			String entryText = text.getValue();
		
			// Count line break
			newlineCount = entryText.length() - entryText.replaceAll("\n","").length();
		
			// An entry with empty text keeps its colour mark but hides the text view.
			if (entryText.equals("")) {
				textMemo.setVisibility(View.GONE);
			} else {
				textMemo.setText(entryText);
			}
			 
			int markNum = mark.getMarkColor();
			// The stored mark colour number indexes markImages directly.
			markImg.setImageResource(markImages[markNum]);

		} else {
			textMemo.setVisibility(View.GONE);
			markImg.setVisibility(View.GONE);
		}
		// Closing the helper ends use of db and of the dao built on it.
		helper.close();
	}
	
	/**
	 * Checks the presence or absence of memo
	 */
	public boolean isData(int date){
		// Returns whether the database has an entry for the given yyyyMMdd key, opening and
		// closing its own helper.
		MyDBHelper helper = new MyDBHelper(getActivity(),null,1);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		dao = new SimpleDao(db);
		
		// Confirm there is memo
		boolean dateFlg = dao.isDate(date);
		helper.close();
		return dateFlg;
	}
	
	/**
	 * Checks the presence or absence of memo2(TextView)
	 */
	public boolean isDataText(int date){
		// Looks up the memo text through a freshly opened helper and reports whether it is
		// non-empty.
		MyDBHelper helper = new MyDBHelper(getActivity(),null,1);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		dao = new SimpleDao(db);
		
		MyDBEntity text = dao.getMemo(date_int);
		helper.close();
		// The text is compared with "" after the helper is closed, using the entity already read.
		if (!text.getValue().equals(""))
			return true;
		else  return false;
	}

	/**
	 * Sets the mark image to the memo's mark color
	 */
	public void updateColor() {
		// Reloads the mark image for date_int, if an entry exists, so a colour changed in the
		// editor is shown on resume.
		MyDBHelper helper2 = new MyDBHelper(getActivity(),null,1);
		SQLiteDatabase db = helper2.getReadableDatabase();
		
		dao = new SimpleDao(db);
		
		// Confirm there is memo
		boolean dateFlg = dao.isDate(date_int);
		if (dateFlg){
			MyDBEntity mark = dao.getMarkColor(date_int);
			int markNum = mark.getMarkColor();
			markImg.setImageResource(markImages[markNum]);
		}
		helper2.close();
	}
		
	
	
	public void onReturnValue(String value) {
		textview.setText(value);
	}
	
	/**
	 * Get the last day of the month
	 */
	public int getEndDay(int year2, int month2, int day2){
	    // Returns the number of days in the given month, e.g. 29 for month 2 of a leap year.
	    // month2 is 1-based.
	    Calendar todaysDay = Calendar.getInstance();
	    todaysDay.set(year2, month2-1, day2);
	    return todaysDay.getActualMaximum(Calendar.DATE);
	}
	
	/**
	 * Gets index from date-time
	 */
	public int getIndex(int year, int month, int day){

		// Uses the Modified Julian Day at 0:00 of the date to pick the moon image index.
		double mjd_h = Calcmjd(year, month, day);
		return getImageIndex(mjd_h);
	}
	
	/**
	 * Gets index from date-time
	 */
	public int getIndex(int year, int month, int day, int hour, int mini){

		// Adds the time of day as a fraction, e.g. 18:30 adds 0.75 + 30/1440 ≈ 0.7708 day.
		double mjd_h = Calcmjd(year,month,day) + hour / 24.0 + mini / 1440.0;
		return getImageIndex(mjd_h);
	}
	
	/**
	 * Calculates mjd from a given date
	 */
	private double Calcmjd(int yy, int mm, int dd)
	{
		// Returns the Modified Julian Day number for a Gregorian date.
		int y, m;

		// Months 1 and 2 are counted as months 13 and 14 of the previous year, so that leap days
		// fall at the end of the counted year.
		if (mm <= 2) {
			y = yy - 1;
			m = mm + 12;
		} else {
			y = yy;
			m = mm;
		}

		// y/400 and y/100 are integer divisions, so the floors have no further effect, e.g.
		// 1999/400 is 4 and 1999/100 is 19.
		double ret = (Math.floor(365.25 * (y)) + Math.floor(y/400) - Math.floor(y / 100));
		// With m = 13, floor(30.59 × 11) = 336 days are added for the months before; 678912 shifts
		// the count to the Modified Julian Day origin.
		return Math.floor(30.59 * (m - 2)) + ret + dd - 678912;
	}

	/**
	 * Get the data to the image index value in the array
	 */
	private int getImageIndex(double mjd)
	{
		// Maps the Moon–Sun longitude difference to one of the 36 images, one per 10 degrees.
		int img_index = 0;
		double ym = CalcLambda(mjd);
		double ys = CalcLambdaS(mjd);
		// dy is the elongation brought into 0 to 360; 0 is new moon and 180 is full moon.
		double dy = ym - ys;
		if (dy < 0) dy = dy +360;
		
		// Each test covers a band of about 10 degrees centred on a multiple of 10, e.g. dy = 97.3
		// selects 10. From 355 up to 360 and below 5, no test matches and the initial 0 stays.
		if (354.99<dy && dy<5) img_index = 0;
		if (4.99<dy && dy<15) img_index = 1;
		if (14.99<dy && dy<25) img_index = 2;
		if (24.99<dy && dy<35) img_index = 3;
		if (34.99<dy && dy<45) img_index = 4;
		if (44.99<dy && dy<55) img_index = 5;
		if (54.99<dy && dy<65) img_index = 6;
		if (64.99<dy && dy<75) img_index = 7;
		if (74.99<dy && dy<85) img_index = 8;
		if (84.99<dy && dy<95) img_index = 9;
		if (94.99<dy && dy<105) img_index = 10;
		if (104.99<dy && dy<115) img_index = 11;
		if (114.99<dy && dy<125) img_index = 12;
		if (124.99<dy && dy<135) img_index = 13;
		if (134.99<dy && dy<145) img_index = 14;
		if (144.99<dy && dy<155) img_index = 15;
		if (154.99<dy && dy<165) img_index = 16;
		if (164.99<dy && dy<175) img_index = 17;
		if (174.99<dy && dy<185) img_index = 18;
		if (184.99<dy && dy<195) img_index = 19;
		if (194.99<dy && dy<205) img_index = 20;
		if (204.99<dy && dy<215) img_index = 21;
		if (214.99<dy && dy<225) img_index = 22;
		if (224.99<dy && dy<235) img_index = 23;
		if (234.99<dy && dy<245) img_index = 24;
		if (244.99<dy && dy<255) img_index = 25;
		if (254.99<dy && dy<265) img_index = 26;
		if (264.99<dy && dy<275) img_index = 27;
		if (274.99<dy && dy<285) img_index = 28;
		if (284.99<dy && dy<295) img_index = 29;
		if (294.99<dy && dy<305) img_index = 30;
		if (304.99<dy && dy<315) img_index = 31;
		if (314.99<dy && dy<325) img_index = 32;
		if (324.99<dy && dy<335) img_index = 33;
		if (334.99<dy && dy<345) img_index = 34;
		if (344.99<dy && dy<355) img_index = 35;

		return img_index;
	}



	/**
	 * Calculates moon coordinate
	 */
	private double CalcLambda(double mjdc)
	{
		// Returns the Moon's ecliptic longitude in degrees, from 0 up to 360, for a Modified
		// Julian Day, as a mean term plus periodic cosine terms.
		double y, T, dt;
		double PI, RAD, DEG;

		PI =  3.14159265358979 ;
		RAD = 180 / PI ;
		DEG = 1 / RAD ;

		// dt is a small correction in days that grows by one second per 365.2425 days from MJD
		// 51544.5, starting at 64 seconds.
		dt = ( ((mjdc - 51544.5) / 365.2425) + 64 ) / 86400.0;
		// T is in Julian centuries of 36525 days counted from MJD 51544.5.
		T = ( (mjdc - 51544.5) + dt) / 36525.0;
	
		// Mean longitude first; each following line adds one periodic term whose argument is in
		// degrees and is converted with DEG.
		y = 218.3166 + 481267.8811 * T - 0.0015 * T*T;

		y = y + 6.2888 * Math.cos((  44.963 + 477198.868 * T) * DEG);
		y = y + 1.2740 * Math.cos((  10.740 + 413335.350 * T) * DEG);
		y = y + 0.6583 * Math.cos(( 145.700 + 890534.220 * T) * DEG);
		y = y + 0.2136 * Math.cos(( 179.930 + 954397.740 * T) * DEG);
		y = y + 0.1851 * Math.cos((  87.530 + 35999.050 * T) * DEG);
		y = y + 0.1144 * Math.cos(( 276.500 + 966404.000 * T) * DEG);
		y = y + 0.0588 * Math.cos((  124.200 + 63863.500 * T) * DEG);
		y = y + 0.0571 * Math.cos((  13.200 + 377336.300 * T) * DEG);
		y = y + 0.0533 * Math.cos(( 280.700 + 1367733.100 * T) * DEG);
		y = y + 0.0458 * Math.cos(( 148.200 + 854535.200 * T) * DEG);
		y = y + 0.0409 * Math.cos((  47.400 + 441199.800 * T) * DEG);
		y = y + 0.0347 * Math.cos((  27.900 + 445267.100 * T) * DEG);
		y = y + 0.0304 * Math.cos(( 222.500 + 513197.900 * T) * DEG);
		y = y + 0.0154 * Math.cos((  41.000 + 75870.000 * T) * DEG);
		y = y + 0.0125 * Math.cos((  52.000 + 1443603.000 * T) * DEG);
		y = y + 0.0110 * Math.cos(( 142.000 + 489205.000 * T) * DEG);
		y = y + 0.0107 * Math.cos(( 246.000 + 1303870.000 * T) * DEG);
		y = y + 0.0100 * Math.cos(( 315.000 + 1431597.000 * T) * DEG);
		y = y + 0.0085 * Math.cos(( 111.000 + 826671.000 * T) * DEG);
		y = y + 0.0079 * Math.cos(( 188.000 + 449334.000 * T) * DEG);
		y = y + 0.0068 * Math.cos(( 323.000 + 926533.000 * T) * DEG);
		y = y + 0.0052 * Math.cos(( 107.000 + 31932.000 * T) * DEG);
		y = y + 0.0050 * Math.cos(( 205.000 + 481266.000 * T) * DEG);
		y = y + 0.0040 * Math.cos((  283.000 + 1331734.000 * T) * DEG);
		y = y + 0.0040 * Math.cos((  56.000 + 1844932.000 * T) * DEG);
		y = y + 0.0040 * Math.cos((  29.000 + 133.000 * T) * DEG);
		y = y + 0.0038 * Math.cos((  21.000 + 1781068.000 * T) * DEG);
		y = y + 0.0037 * Math.cos(( 259.000 + 541062.000 * T) * DEG);
		y = y + 0.0028 * Math.cos((  145.000 + 1934.000 * T) * DEG);
		y = y + 0.0027 * Math.cos((  182.000 + 918399.000 * T) * DEG);
		y = y + 0.0026 * Math.cos((  17.000 + 1379739.000 * T) * DEG);
		y = y + 0.0024 * Math.cos((  122.000 + 99863.000 * T) * DEG);
		y = y + 0.0023 * Math.cos((  163.000 + 922466.000 * T) * DEG);
		y = y + 0.0022 * Math.cos(( 151.000 + 818536.000 * T) * DEG);
		y = y + 0.0021 * Math.cos(( 357.000 + 990397.000 * T) * DEG);
		y = y + 0.0021 * Math.cos((  85.000 + 71998.000 * T) * DEG);
		y = y + 0.0021 * Math.cos((  16.000 + 341337.000 * T) * DEG);
		y = y + 0.0018 * Math.cos(( 274.000 + 401329.000 * T) * DEG);
		y = y + 0.0016 * Math.cos(( 152.000 + 1856938.000 * T) * DEG);
		y = y + 0.0012 * Math.cos(( 249.000 + 1267871.000 * T) * DEG);
		y = y + 0.0011 * Math.cos(( 186.000 + 1920802.000 * T) * DEG);
		y = y + 0.0009 * Math.cos(( 129.000 + 858602.000 * T) * DEG);
		y = y + 0.0008 * Math.cos((  98.000 + 1403732.000 * T) * DEG);
		y = y + 0.0007 * Math.cos(( 114.000 + 790672.000 * T) * DEG);
		y = y + 0.0007 * Math.cos(( 50.000 + 405201.000 * T) * DEG);
		y = y + 0.0007 * Math.cos(( 186.000 + 485333.000 * T) * DEG);
		y = y + 0.0007 * Math.cos(( 127.000 + 27864.000 * T) * DEG);
		y = y + 0.0006 * Math.cos(( 38.000 + 111869.000 * T) * DEG);
		y = y + 0.0006 * Math.cos(( 156.000 + 2258267.000 * T) * DEG);
		y = y + 0.0005 * Math.cos(( 90.000 + 1908795.000 * T) * DEG);
		y = y + 0.0005 * Math.cos((  24.000 + 1745069.000 * T) * DEG);
		y = y + 0.0005 * Math.cos(( 242.000 + 509131.000 * T) * DEG);
		y = y + 0.0004 * Math.cos((  223.000 + 39871.000 * T) * DEG);
		y = y + 0.0004 * Math.cos((  187.000 + 12006.000 * T) * DEG);

		//余りを求める
		y = y % 360.0;

		// Return to + for negative case
		if (y < 0) y = y + 360;

		// Java's % keeps the sign of the dividend, so the +360 step above is needed to keep the
		// result non-negative.
		return y;
	}

	/**
	 * Solar coordinate
	 */
	private double CalcLambdaS(double mjd)
	{
		// Returns the Sun's ecliptic longitude in degrees, from 0 up to 360, by the same pattern
		// as CalcLambda but with sine terms.
		double ys, Ts, dt;
		double PI, RAD, DEG;

		PI =  3.14159265358979 ;
		RAD = 180 / PI ;
		DEG = 1 / RAD ;

		dt = ( ((mjd - 51544.5) / 365.2425) + 64 ) / 86400.0;
		// Ts is measured in years of 365.25 days here, unlike the centuries used for the Moon.
		Ts = ( (mjd - 51544.5) + dt) / 365.2500;

		ys = 280.4603 + 360.00769 * Ts;
		ys = ys + (1.9146 - 0.00005 * Ts) * Math.sin((357.538 + 359.991 * Ts ) * DEG);
		ys = ys + 0.0200 * Math.sin((355.0500 + 719.9810 * Ts ) * DEG);
		ys = ys + 0.0048 * Math.sin((234.9500 + 19.3410 * Ts ) * DEG);
		ys = ys + 0.0020 * Math.sin((247.1000 + 329.6400 * Ts ) * DEG);
		ys = ys + 0.0018 * Math.sin((297.8000 + 4452.6700 * Ts ) * DEG);
		ys = ys + 0.0018 * Math.sin((251.300 + 0.20 * Ts ) * DEG);
		ys = ys + 0.0015 * Math.sin((343.2000 + 450.3700 * Ts ) * DEG);
		ys = ys + 0.0013 * Math.sin((81.4000 + 225.1800 * Ts ) * DEG);
		ys = ys + 0.0008 * Math.sin((132.5000 + 659.2900 * Ts ) * DEG);
		ys = ys + 0.0007 * Math.sin((153.3000 + 90.3800 * Ts ) * DEG);
		ys = ys + 0.0007 * Math.sin((206.8000 + 30.3500 * Ts ) * DEG);
		ys = ys + 0.0006 * Math.sin((29.800 + 337.180 * Ts ) * DEG);
		ys = ys + 0.0005 * Math.sin((207.4000 + 1.5000 * Ts ) * DEG);
		ys = ys + 0.0005 * Math.sin((291.2000 + 22.8100 * Ts ) * DEG);
		ys = ys + 0.0004 * Math.sin((234.9000 + 315.5600 * Ts ) * DEG);
		ys = ys + 0.0004 * Math.sin((157.3000 + 299.3000 * Ts ) * DEG);
		ys = ys + 0.0004 * Math.sin((21.1000 + 720.0200 * Ts ) * DEG);
		ys = ys + 0.0003 * Math.sin((352.5000 + 1079.9700 * Ts ) * DEG);
		ys = ys + 0.0003 * Math.sin((329.7000 + 44.4300 * Ts ) * DEG);

		//余りを求める
		ys = ys % 360.0;

		// Return to + for negative case
		if (ys < 0) ys = ys + 360;

		return ys;
	} 
	
	/**
	 * Fullmoon from mjd
	 */
	private double CalcFullMoon(double mjd) {
		// Iterates towards the time when the Moon–Sun longitude difference is 180 degrees, then
		// aims to move the result to at or before mjd, within one rdif.
		double ym, ys, dy;
		double mjdc, dif, rdif, difmjd;
		double i;
		
		// dif is used as the degrees the difference changes per day, so an angle error divided by
		// it gives a day correction; rdif is the shift applied in the re-search.
		dif = 12.1818;
		rdif = 29.552282913855095;
		mjdc = mjd;
		
		for (i = 1; i < 15; i++) {
			ym = CalcLambda(mjdc);
			ys = CalcLambdaS(mjdc);
			dy = ym - ys;
			// Stops when dy is within 0.0001 degree of +180 or -180; both signs are accepted
			// because dy is not wrapped here.
			if (Double.valueOf(dy).compareTo(new Double(180.0)) >= 0  && Double.valueOf(dy).compareTo(new Double(180.0001)) <=0 || 
				Double.valueOf(dy).compareTo(new Double(180.0)) < 0  && Double.valueOf(dy).compareTo(new Double(179.9999)) >= 0 ||
			        Double.valueOf(dy).compareTo(new Double(-180.0)) <= 0  && Double.valueOf(dy).compareTo(new Double(-180.0001)) >= 0 ||
			        Double.valueOf(dy).compareTo(new Double(-180.0)) > 0  && Double.valueOf(dy).compareTo(new Double(-179.9999)) <= 0) {
				break;
			}
			// For dy = 190, (190 - 180)/12.1818 ≈ 0.82, so the time moves back 0.82 day. For dy
			// near -180, the step is near -29.6 and is wrapped by rdif so it stays small.
			difmjd = (dy - 180.0) / dif;
			if (difmjd < -29.0) difmjd += rdif;
			else if (difmjd > 30.0) difmjd -= rdif;
			mjdc = mjdc - difmjd;
		}
		
		
		// Re-search if the result is outside one lunation before mjd
		double geturei = mjd - mjdc;
		// geturei is the days from the result back to mjd. Outside 0 to rdif, the result is
		// shifted by one rdif (two if it lies more than rdif after mjd) and refined again with a
		// larger loop.
		if (geturei < 0 || geturei > rdif) {
			if (geturei < 0) {
				mjdc = mjdc - rdif;
				if (geturei < -rdif) mjdc = mjdc - rdif;
			} else {
				mjdc = mjdc + rdif;
			}
			
			// Second refinement with up to 29 passes, using the same stop test and step as the
			// first loop.
			for (i = 1; i<30; i++) {
				ym = CalcLambda(mjdc);
				ys = CalcLambdaS(mjdc);
				dy = ym - ys;
				
				if (Double.valueOf(dy).compareTo(new Double(180.0)) >= 0  && Double.valueOf(dy).compareTo(new Double(180.0001)) <=0 || 
					Double.valueOf(dy).compareTo(new Double(180.0)) < 0  && Double.valueOf(dy).compareTo(new Double(179.9999)) >= 0 ||
					Double.valueOf(dy).compareTo(new Double(-180.0)) <= 0  && Double.valueOf(dy).compareTo(new Double(-180.0001)) >= 0 ||
					Double.valueOf(dy).compareTo(new Double(-180.0)) > 0  && Double.valueOf(dy).compareTo(new Double(-179.9999)) <= 0) {
					break;
				}
				
				difmjd = (dy - 180.0) / dif ;
				if (difmjd < -29.0) difmjd = difmjd + rdif;
				else if (difmjd >30.0) difmjd = difmjd - rdif;
				mjdc = mjdc - difmjd;
			}
		}
		geturei = mjd - mjdc;
		
		return mjdc;
	} 
	
	
	/**
	 * Newmoon from mjd
	 */
	private double CalcNewMoon(double mjd) {
		// Same search for a difference of 0 degrees. The first loop steps by dy/dif directly,
		// because the target is 0.
		double ym, ys, dy;
		double mjdc, dif, rdif;
		double i;
		
		dif = 12.1818 ;
		rdif = 29.552282913855095;
		mjdc = mjd;
		
		for (i = 1; i < 15; i++) {
			ym = CalcLambda(mjdc);
			ys = CalcLambdaS(mjdc);
			dy = ym - ys;
			if (Double.valueOf(dy).compareTo(new Double(0.0)) >=0 && Double.valueOf(dy).compareTo(new Double(0.0001)) <=0 ||
			        Double.valueOf(dy).compareTo(new Double(0.0)) < 0 && Double.valueOf(dy).compareTo(new Double(-0.0001)) >= 0) {  
				break;
			}
		
			// For dy = 6.1, the time moves back 6.1/12.1818 ≈ 0.5 day.
			mjdc = mjdc - dy / dif;
		}
		
		
		// Re-search if the result is outside one lunation before mjd
		double geturei = mjd - mjdc;
		
		// Shifts the estimate by one or two rdif towards the seed, as in CalcFullMoon, before
		// refining it again.
		if (geturei< 0 || geturei> rdif) {
			if (geturei< 0) {
				mjdc = mjdc - rdif;
				if (geturei< -rdif) mjdc = mjdc - rdif;
			} else {
				mjdc = mjdc + rdif;
			}
			
			for (i = 1; i <30; i++) {
				ym = CalcLambda(mjdc);
				ys = CalcLambdaS(mjdc);
				dy = ym - ys;
				
				if (Double.valueOf(dy).compareTo(new Double(0.0)) >=0 && Double.valueOf(dy).compareTo(new Double(0.0001)) <=0 || 
				        Double.valueOf(dy).compareTo(new Double(0.0)) < 0 && Double.valueOf(dy).compareTo(new Double(-0.0001)) >= 0 ) {
					break;
				}
				// A large negative dy leads to a big forward jump, which is shortened by an extra
				// factor of 1.2, e.g. -350 gives about 23.9 days instead of 28.7.
				if (dy<-300) {
					mjdc = mjdc - dy / dif / 1.2 ;	
				} else {
					mjdc = mjdc - dy / dif ;
				}
		
			}
		}
		
		geturei = mjd - mjdc;
		return mjdc;
	} 
	
	/**
	 * First quarter from mjd
	 */
	private double CalcFirstQuarter(double mjd) {
		// Same search as CalcFullMoon with 90 degrees as the target difference.
		double ym, ys, dy;
		double mjdc, dif, rdif, difmjd;
		double i;
		
		dif = 12.1818;
		rdif = 29.552282913855095;

		mjdc = mjd;
		
		for (i = 1; i< 15; i++){
			ym = CalcLambda(mjdc);
			ys = CalcLambdaS(mjdc);
			dy = ym - ys;
			if (Double.valueOf(dy).compareTo(new Double(90.0)) >=0 && Double.valueOf(dy).compareTo(new Double(90.0001)) <=0 || 
				Double.valueOf(dy).compareTo(new Double(90.0)) < 0 && Double.valueOf(dy).compareTo(new Double(89.9999)) >= 0 ||
			        Double.valueOf(dy).compareTo(new Double(-90.0)) <= 0 && Double.valueOf(dy).compareTo(new Double(-90.0001)) >= 0 ||
			        Double.valueOf(dy).compareTo(new Double(-90.0)) > 0 && Double.valueOf(dy).compareTo(new Double(-89.9999)) <= 0) {
				break;
			}
			
			// Wrapping by rdif keeps a step computed from dy near -270 from jumping almost a full
			// cycle.
			difmjd = (dy - 90.0) / dif;
			if (difmjd< -29.0) difmjd += rdif;
			else if (difmjd> 30.0) difmjd -= rdif;
			mjdc = mjdc - difmjd;				
		}
		
		
		// Re-search if the result is outside one lunation before mjd
		double geturei = mjd - mjdc;				
		
		if (geturei< 0 || geturei> rdif) {
			if (geturei< 0) {
				mjdc = mjdc - rdif;
				if (geturei< -rdif) mjdc = mjdc - rdif;
			} else {
				mjdc = mjdc + rdif;
			}
			
			for (i = 1; i< 30; i++){
				ym = CalcLambda(mjdc);
				ys = CalcLambdaS(mjdc);
				dy = ym - ys;
				if (Double.valueOf(dy).compareTo(new Double(90.0)) >=0 && Double.valueOf(dy).compareTo(new Double(90.0001)) <=0 || 
					Double.valueOf(dy).compareTo(new Double(90.0)) < 0 && Double.valueOf(dy).compareTo(new Double(89.9999)) >= 0 ||
				        Double.valueOf(dy).compareTo(new Double(-90.0)) <= 0 && Double.valueOf(dy).compareTo(new Double(-90.0001)) >= 0 ||
				        Double.valueOf(dy).compareTo(new Double(-90.0)) > 0 && Double.valueOf(dy).compareTo(new Double(-89.9999)) <= 0) { 
					break;
				}
				
				difmjd = (dy - 90.0) / dif;
				if (difmjd< -29.0) difmjd += rdif;
				else if (difmjd> 30.0) difmjd -= rdif;
				mjdc = mjdc - difmjd;				
			}
		}
		
		geturei = mjd - mjdc;	
		
		return mjdc;
	} 
	
	/**
	 * Last quarter from mjd
	 */
	private double CalcLastQuarter(double mjd) {
		// Same search as CalcFullMoon with 270 degrees as the target difference.
		double ym, ys, dy;
		double mjdc, dif, rdif, difmjd;
		double i;
		
		dif = 12.1818;
		rdif = 29.552282913855095;
		mjdc = mjd;
		
		for (i = 1; i<15; i++) {
			ym = CalcLambda(mjdc);
			ys = CalcLambdaS(mjdc);
			dy = ym - ys;
			
			if (Double.valueOf(dy).compareTo(new Double(270.0)) >=0 && Double.valueOf(dy).compareTo(new Double(270.0001)) <=0 || 
				Double.valueOf(dy).compareTo(new Double(270.0)) < 0 && Double.valueOf(dy).compareTo(new Double(269.9999)) >= 0 ||
			        Double.valueOf(dy).compareTo(new Double(-270.0)) <= 0 && Double.valueOf(dy).compareTo(new Double(-270.0001)) >= 0 ||
			        Double.valueOf(dy).compareTo(new Double(-270.0)) > 0 && Double.valueOf(dy).compareTo(new Double(-269.9999)) <= 0) {
				break;
			}
			
			// For dy = 275, the time moves back 5/12.1818 ≈ 0.41 day.
			difmjd = (dy - 270.0) / dif ;
			if (difmjd < -29.0) difmjd += rdif;
			else if (difmjd> 30.0) difmjd -= rdif;
			mjdc = mjdc - difmjd;				
		}
		
		// Re-search if the result is outside one lunation before mjd
		double geturei = mjd - mjdc;	
		
		if (geturei< 0 || geturei> rdif) {
			if (geturei< 0) {
				mjdc = mjdc - rdif;
				if (geturei< -rdif) mjdc = mjdc - rdif;
			} else mjdc = mjdc + rdif;
			
			for (i = 1; i<30; i++) {
				ym = CalcLambda(mjdc);
				ys = CalcLambdaS(mjdc);
				dy = ym - ys;
				
				if (Double.valueOf(dy).compareTo(new Double(270.0)) >=0 && Double.valueOf(dy).compareTo(new Double(270.0001)) <=0 || 
					Double.valueOf(dy).compareTo(new Double(270.0)) < 0 && Double.valueOf(dy).compareTo(new Double(269.9999)) >= 0 ||
				        Double.valueOf(dy).compareTo(new Double(-270.0)) <= 0 && Double.valueOf(dy).compareTo(new Double(-270.0001)) >= 0 ||
				        Double.valueOf(dy).compareTo(new Double(-270.0)) > 0 && Double.valueOf(dy).compareTo(new Double(-269.9999)) <= 0) {
					break;
				}
				
				difmjd = (dy - 270.0) / dif;
				if (difmjd< -29.0) {
					difmjd = difmjd + rdif;
				} 
				else if (difmjd> 30.0) {
					difmjd = difmjd - rdif;
				}
				mjdc = mjdc - difmjd;				
			}
		}
		
		geturei = mjd - mjdc;
		return mjdc;
	} 
	
	/**
	 * Converts date-time from mjd
	 */
	private double[] mjd2date(double mjd)
	{
		// Converts a Modified Julian Day, already shifted to local standard time by the caller, to
		// year, month, day, hour and minute.
		double YEAR_c, MONTH_c, DAY_c;
		int HOUR_c, MINUTE_c;

		// Adding 0.5 makes the floored Julian day change at midnight of the MJD, so the date
		// matches the MJD's day.
		double jd = 2400000.5 + mjd + 0.5;
		double ijd = Math.floor(jd);
		double a = Math.floor((ijd - 1867216.25) / 36524.25);
		double b = ijd + a - Math.floor(a / 4.0) + 1525.0;
		double c = Math.floor((b - 122.1) / 365.25);
		double d = Math.floor(365.25 * c);
		double e = Math.floor((b - d) / 30.6001);
		// Standard Julian-day-to-Gregorian steps. Month numbers 14 and 15 stand for months 1 and 2
		// of the next year, and the block below corrects them.
		YEAR_c = c - 4716;
		MONTH_c = e - 1.0;
		DAY_c = b - d - Math.floor(30.6001 * e);

		if (MONTH_c > 12) {
			MONTH_c = MONTH_c - 12;
			YEAR_c = YEAR_c + 1;
		}

		HOUR_c = 0;
		// Inside this range the hour comes from the fractional day, e.g. a fraction of 0.75 gives
		// hour 18. Outside it the hour stays 0.
		if (-2395522 <= mjd && mjd < 1000000000) {
			double f = fmod(mjd, 1.0);
			if (f < 0.0) {
				f = f + 1.0;
			}
			HOUR_c = (int)(f * 86400.0 / 3600.0);
		}
	
		MINUTE_c = 0;
		if (-2395522 <= mjd && mjd < 1000000000) {
			double f = fmod(mjd, 1.0);
			if (f < 0.0) f = f + 1.0;
			f = f * 86400.0;
			
			// Minutes are total minutes minus whole hours, e.g. 0.5 day is 43200 s, which gives
			// 720 - 12×60 = 0.
			int hh = (int)(f / 3600);
			MINUTE_c = (int)(f / 60) - hh * 60;
		}

		// Check if Daylight Saving Time
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// With "prefkey_dst" equal to "1", the time moves forward one hour when the default time
		// zone is in daylight time on that date.
		String dst = pref.getString("prefkey_dst", "1");

		if (dst.equals("1")){
			Calendar cal = Calendar.getInstance();
			cal.set((int)YEAR_c, (int)MONTH_c -1, (int)DAY_c, HOUR_c, MINUTE_c);
	
			TimeZone tz0 = TimeZone.getDefault();
			// cal.add carries the extra hour into the day, month and year, so all four fields are
			// read back. The minute does not change.
			if (tz0.inDaylightTime(cal.getTime())) {
				cal.add(Calendar.HOUR_OF_DAY, 1);
				YEAR_c = cal.get(Calendar.YEAR);
				MONTH_c = cal.get(Calendar.MONTH)+1;
				DAY_c = cal.get(Calendar.DAY_OF_MONTH);
				HOUR_c = cal.get(Calendar.HOUR_OF_DAY);
			}
		}
		
		// Returns year, month, day, hour, minute as doubles in that order; callers cast each to
		// int.
		double[] data = new double[5];
		data[0] = YEAR_c;
		data[1] = MONTH_c;
		data[2] = DAY_c;
		data[3] = HOUR_c;
		data[4] = MINUTE_c;
		
		return data;
	}
	
	/**
	 * Redefine fmod
	 */
	public double fmod(double a, double b) {
		// Remainder with truncation towards zero, so a negative a gives a negative result, e.g.
		// fmod(-0.25, 1) is -0.25; mjd2date then adds 1 to get 0.75. With b = 0, a is returned
		// unchanged.
		if (b != 0.0) {
			int c = (int)(a / b);
			a = a - c * b;
		}
		return a;
	}
	
	/**
	 * Chooses the pivot and scale set used by displayDate's rotation.
	 */
	private boolean isTabletMode() {
		return getActivity().getResources().getBoolean(R.bool.is_tablet);
	}
	
	/**
	 * Returns the moon image with the color filter applied
	 */
	@SuppressLint("NewApi")
	public Bitmap setColorFilterImg(int index){

		// Decodes moonImages[index], so index must be 0 to 35; tinting applies only when the
		// calendar moon colour option is on.
		boolean calendarmoon = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("prefkey_calendarcolor_moon", false);
		
		Bitmap result;
		
		if (calendarmoon) {
			SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
			int overlayColor;
			
			// The default colour depends on the API level; both defaults appear in the no-filter
			// list below.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
				overlayColor = pref.getInt("filtercolor_apply", 0xff6e6e6e);
			}else{
				overlayColor = pref.getInt("filtercolor_apply", 0xff000000);
			}
			
			// These three colours are drawn untinted.
			if (overlayColor == 0xff000000 || overlayColor == 0xff818181 || overlayColor == 0xff808080) {  // Standard colors: no filter
				result = BitmapFactory.decodeResource(getActivity().getResources(), moonImages[index]);
			} else {
				int mode0 = 0;
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
					mode0 = 1;
				}
				// Stored mode 0 means SCREEN and any other value means OVERLAY. With nothing
				// stored, it defaults to OVERLAY at API 11 and up, and SCREEN below.
				int mode    = pref.getInt("filtermode_apply", mode0)       ; // Default is OVERLAY(higher than or equal ANDROID 3.0)
				
				Paint paint = new Paint();
				Bitmap src = BitmapFactory.decodeResource(getActivity().getResources(), moonImages[index]);
				// A mutable ARGB_8888 copy is needed because a Canvas can only draw into a mutable
				// bitmap.
				result = src.copy(Bitmap.Config.ARGB_8888, true);
				Canvas c = new Canvas(result);
				// SRC_IN draws only where the copy already has pixels, so the tint follows the
				// moon's shape and leaves transparent areas alone.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			
				if (mode == 0){										// if SCREEN
					paint.setColorFilter(new PorterDuffColorFilter(overlayColor, PorterDuff.Mode.SCREEN));
				} else {												// if OVERLAY
					paint.setColorFilter(new PorterDuffColorFilter(overlayColor, PorterDuff.Mode.OVERLAY));	
				}
	  
				// Draws the filtered source over its own copy, replacing each opaque pixel with
				// its tinted version.
				c.drawBitmap(src, 0, 0, paint);
			} 
		
		} else {
			result = BitmapFactory.decodeResource(getActivity().getResources(), moonImages[index]);
		}

		return result;

	}
}
