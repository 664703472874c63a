/*
 * Builds the settings screen from R.xml.pref_setting and wires each clickable item either to
 * another activity or to a dialog whose result is written to the private SharedPreferences file
 * "pref": notification choices, widget display items, and latitude and longitude with their N/S
 * and W/E flags. ListPreference summaries are filled from their current entries in onResume. They
 * are refreshed in onSharedPreferenceChanged, which only fires between onResume, where the
 * listener is registered, and onPause, where it is removed. Under a ja_JP default locale, the
 * prefecture list is also enabled or disabled from the moonrise/set checkbox, and its summary gets
 * a second line. getMyList lets other code read the "mylist" choice from the default
 * SharedPreferences.
 */
package com.torletia.simplemoonphasewidgetplus;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torletia.simplemoonphasewidgetplus.DB.DBprefActivity;

import java.util.Locale;
import java.util.TimeZone;

public class PrefFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 設定データをリソースより取得します。
		addPreferencesFromResource(R.xml.pref_setting);

		// 国設定=日本の場合にCheckbox_prefecture(都道府県)を選択可->不可にするメソット
		if (Locale.JAPAN.equals(Locale.getDefault())){
			// Locale.JAPAN is ja_JP, so a default locale of plain "ja" with no country never
			// reaches this call.
			changeCheckbox_prefecture();
		}

		// アプリ情報
		{
			// インテント生成
			PreferenceScreen pref = (PreferenceScreen)this.findPreference("prefkey_about");
			// Returning false from these click listeners leaves the click unconsumed, so the
			// framework's default handling of the PreferenceScreen still runs after the activity
			// is started.
			pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent(getActivity(), PolicyPageActivity.class);
					startActivity(intent);
		            return false;
				}
			});
		}

		// カラーピッカー表示
		{
			PreferenceScreen pref = (PreferenceScreen)this.findPreference("prefkey_colorpicker");
			pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Intent intent = new Intent(getActivity(), ColorPicker.class);
					startActivity(intent);
					return false;
				}
			});
		}

		// 月齢メモ表示
		{
			PreferenceScreen pref = (PreferenceScreen)this.findPreference("prefkey_memopref");
			pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Intent itt = new Intent(getActivity(),	DBprefActivity.class);
					startActivity(itt);
					return false;
				}
			});
		}

		// 通知
		{
			PreferenceScreen pref = (PreferenceScreen)this.findPreference("prefkey_notify");

			pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {

					// Index i of items is stored under "notify_on"+i, so the order of this array
					// fixes which key each row controls.
					final CharSequence[] items = {
							getString(R.string.newmoon2),
							getString(R.string.firstquarter2),
							getString(R.string.fullmoon2),
							getString(R.string.lastquarter2)
					};

					final SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
					// Missing keys default to unchecked. This array is shared with both listeners
					// below and is the only record of the user's ticks until OK is pressed.
					boolean[] checkedItems ={pref.getBoolean("notify_on0",false), pref.getBoolean("notify_on1",false),
							pref.getBoolean("notify_on2",false), pref.getBoolean("notify_on3",false)};


					AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity());
					alertDlg.setTitle(getString(R.string.pref_notify_title));
					alertDlg.setMultiChoiceItems(items, checkedItems,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which,
										boolean isChecked) {
									// Ticks only change the in-memory array; closing the dialog
									// any way other than OK writes nothing.
									checkedItems[which] = isChecked;
							}
						}
					);

					alertDlg.setPositiveButton(
						"OK",
					    new DialogInterface.OnClickListener() {
					    	@Override
							public void onClick(DialogInterface dialog, int which) {
					    		// Every index is written, ticked or not, so after OK all four keys
					    		// exist in the file.
					    		for (int i=0;i<items.length;i++){
									if (checkedItems[i]) {
										SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = pref.edit();
										editor.putBoolean("notify_on"+i, true);
										editor.apply();
									} else {
										SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = pref.edit();
										editor.putBoolean("notify_on"+i, false);
										editor.apply();
									}
								}
					    		dialog.cancel();
					    	}
					    }
					).show();

					return false;
				}
			});
		}

		// ウィジェットに表示する情報
		{
			PreferenceScreen pref = (PreferenceScreen)this.findPreference("prefkey_dispitem");

			pref.setOnPreferenceClickListener( new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {

					// Same pattern as the notification dialog, but with three rows stored as
					// "disp_item0" to "disp_item2", and missing keys default to shown (true).
					final CharSequence[] items = {
							getString(R.string.disp_age),
							getString(R.string.disp_phasename),
							getString(R.string.disp_fullmoontime)
					};

					final SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
					boolean[] checkedItems ={pref.getBoolean("disp_item0",true), pref.getBoolean("disp_item1",true),
							pref.getBoolean("disp_item2",true)};


					AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity());
					alertDlg.setTitle(getString(R.string.pref_dispitem_title));
					alertDlg.setMultiChoiceItems(items, checkedItems,
							new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog,
										int which,
										boolean isChecked) {
									checkedItems[which] = isChecked;
								}
							}
					);

					alertDlg.setPositiveButton(
							"OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									for (int i=0;i<items.length;i++){
										if (checkedItems[i]) {
											SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = pref.edit();
											editor.putBoolean("disp_item"+i, true);
											editor.apply();
										} else {
											SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = pref.edit();
											editor.putBoolean("disp_item"+i, false);
											editor.apply();
										}
									}
									dialog.cancel();
								}
							}
					).show();


					return false;
				}
			});
		}

		// ざっくり月齢カレンダーLITEアプリへ遷移
		{
			// インテント生成
			PreferenceScreen pref = (PreferenceScreen)this.findPreference("prefkey_relationapp");
			pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// The market: scheme opens the store app directly. If no app handles the
					// intent, nothing opens.
					Uri uri = Uri.parse("market://details?id=com.torletia.simplevocmooncalendarlite");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
					return false;
				}
			});
		}

		// 緯度設定
		{
			final PreferenceScreen prefscreen_lat = (PreferenceScreen)this.findPreference("prefkey_lat");

			// 設定値に応じてサマリー表示
			final SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
			// The summary is set only once a latitude has been saved; until then the summary from
			// the XML stays. The letter defaults to N when the flag is missing.
			String N_or_S = "";
			if (pref.getBoolean("lat_North",true)){
				N_or_S = "N";
			} else {
				N_or_S = "S";
			}
			if (!pref.getString("lat_value","").equals("")){
				prefscreen_lat.setSummary( pref.getString("lat_value","") + " " + N_or_S);
			}

			// 各画面生成、表示
			prefscreen_lat.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
					View layout = layoutInflater.inflate(R.layout.customdialog_lat,(ViewGroup)getActivity().findViewById(R.id.layout_root_lat));

					//predefined setting----------------------------------------------
					final Button button_lat = (Button)layout.findViewById(R.id.button_lat);
					final EditText edit_lat = (EditText)layout.findViewById(R.id.editText_lat);

					SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
					edit_lat.setText(prefs.getString("lat_value",""));//latを表示
					boolean isNorth =true;
					// The "hemisphere" list in the default preferences picks the N/S default:
					// value "1" (also its fallback) means north, anything else south. This default
					// only matters while "lat_North" has never been written.
					if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("hemisphere","1").equals("1")){
						isNorth = prefs.getBoolean("lat_North",true);
					} else {
						isNorth = prefs.getBoolean("lat_North",false);
					}
					//N/Sボタンの表示
					SharedPreferences.Editor editor = prefs.edit();
					// Writing the flag back here makes the key exist before the toggle can be
					// tapped, so the toggle's own default in its getBoolean never decides the
					// value.
					editor.putBoolean("lat_North",isNorth);
					editor.apply();

					if (isNorth){
						button_lat.setText("N");
					} else {
						button_lat.setText("S");
					}
					// Each tap flips and saves "lat_North" at once, even if the dialog is then
					// cancelled; only the typed value waits for OK.
					button_lat.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
							Boolean isNorth = prefs.getBoolean("lat_North",true);
							SharedPreferences.Editor editor = prefs.edit();
							if (isNorth){
								editor.putBoolean("lat_North",false);
								editor.apply();
								button_lat.setText("S");
							} else {
								editor.putBoolean("lat_North",true);
								editor.apply();
								button_lat.setText("N");
							}
						}
					});
					//--------------------------------------------------------------
					builder.setTitle(getString(R.string.pref_lat_title));
					// A null listener still creates the button; its click handler is replaced
					// after show() so that bad input can keep the dialog open.
					builder.setPositiveButton("OK", null);
					builder.setNegativeButton(getString(R.string.cancel), null);
					builder.setMessage(getString(R.string.pref_latlong_alert,90)
                            +"                    　　　　　　　　　　　　　　　");//space for pushing up
					builder.setView(layout);
					final AlertDialog m_dlg = builder.show();

					// getButton only returns the button after show(). Setting the view's own
					// listener bypasses AlertDialog's automatic dismiss, so this handler must call
					// dismiss on every path that should close.
					m_dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Empty input closes the dialog without saving, so an existing value
							// cannot be cleared here. The check only rejects values above 90 and
							// lets negative values through. Text that is not a number gets the
							// same alert.
							if (!edit_lat.getText().toString().equals("")){
								// Examples: "45.5" is saved; "90" is saved because the check is
								// strictly greater than; "91" and "abc" show the toast and leave
								// the dialog open.
								if (isOverLimit(edit_lat.getText().toString(), 90)){
									Toast toast = Toast.makeText(getActivity(), getString(R.string.pref_latlong_alert,90),Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER,0,0);
									toast.show();
								} else {
									//edittext(editText_xxx内のテキスト)→sharedpreferenceへ保存する。
									SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor_lat = pref.edit();
									editor_lat.putString("lat_value", edit_lat.getText().toString());
									editor_lat.apply();

									//サマリーもアップデート
									String N_or_S = "";
									// Reads the flag the N/S toggle already stored, so the new
									// summary matches the letter on the button.
									if (pref.getBoolean("lat_North",true)){
										N_or_S = "N";
									} else {
										N_or_S = "S";
									}
									prefscreen_lat.setSummary(edit_lat.getText().toString() + " " + N_or_S);

									m_dlg.dismiss();
								}
							} else {
								m_dlg.dismiss();
							}
						}
					});
					return false;
				}
            });
        }

        // 経度設定
        {
			final PreferenceScreen prefscreen_long = (PreferenceScreen)this.findPreference("prefkey_long");

			// 設定値に応じてサマリー表示
			final SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
			String N_or_S = "";
			// As with latitude, W is the letter when the flag is missing, and a summary is set
			// only when a value has been saved.
			if (pref.getBoolean("long_West",true)){
				N_or_S = "W";
			} else {
				N_or_S = "E";
			}
			if (!pref.getString("long_value","").equals("")){
				prefscreen_long.setSummary( pref.getString("long_value","") + " " + N_or_S);
			}

			// 各画面生成、表示
			prefscreen_long.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
					View layout = layoutInflater.inflate(R.layout.customdialog_long,(ViewGroup)getActivity().findViewById(R.id.layout_root_long));

					//predefined setting----------------------------------------------
					final Button button_long = (Button)layout.findViewById(R.id.button_long);
					final EditText edit_long = (EditText)layout.findViewById(R.id.editText_long);

					// longを表示
					SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
					edit_long.setText(prefs.getString("long_value", ""));

					// getRawOffset excludes daylight saving, and the division is done in int
					// before widening to double. So +9:00 gives 9, +5:30 gives 5, and -3:30 gives
					// -3.
					double hourb = TimeZone.getDefault().getRawOffset() / (60 * 60 * 1000);//rawoffset=標準時オフセット
					double fsemiTz = hourb/24;

					// W / Eボタンの表示
					boolean isWest =true;
					// Only the sign matters. A positive offset such as 9/24 = 0.375 defaults to E,
					// while zero or a negative offset defaults to W. A stored "long_West"
					// overrides either default.
					if (fsemiTz > 0){
						isWest = prefs.getBoolean("long_West",false);
					} else {
						isWest = prefs.getBoolean("long_West",true);
					}

					// As with latitude, the flag is saved before the toggle can run, so the
					// toggle's default never applies.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("long_West",isWest);
					editor.apply();

					if (isWest){
						button_long.setText("W");
					} else {
						button_long.setText("E");
					}
					// Tapping flips and saves "long_West" immediately, whether the dialog later
					// ends with OK or Cancel.
					button_long.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							SharedPreferences prefs = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
							Boolean isWest = prefs.getBoolean("long_West",true);
							SharedPreferences.Editor editor = prefs.edit();
							if (isWest){
								editor.putBoolean("long_West",false);
								editor.apply();
								button_long.setText("E");
							} else {
								editor.putBoolean("long_West",true);
								editor.apply();
								button_long.setText("W");
							}
						}
					});


					builder.setTitle(getString(R.string.pref_long_title));
					builder.setPositiveButton("OK", null);
					builder.setNegativeButton(getString(R.string.cancel), null);//null→これでダイアログを消せる。
					builder.setMessage(getString(R.string.pref_latlong_alert,180)
                            +"                    　　　　　　　　　　　　　　　");//space for pushing up
					builder.setView(layout);
					final AlertDialog m_dlg = builder.show();

					// Same validation as latitude with a limit of 180: "180" is saved; "180.5" or
					// non-numeric text keeps the dialog open with a toast; empty text closes it
					// without saving.
					m_dlg.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!edit_long.getText().toString().equals("")){
								if (isOverLimit(edit_long.getText().toString(), 180)){
									Toast toast = Toast.makeText(getActivity(), getString(R.string.pref_latlong_alert,180), Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER,0,0);
									toast.show();
								}else {
									//edittext(editText_xxx内のテキスト)→sharedpreferenceへ保存する。
									SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor_long = pref.edit();
									editor_long.putString("long_value", edit_long.getText().toString());
									editor_long.apply();

									//サマリーもアップデート
									String N_or_S = "";
									if (pref.getBoolean("long_West",true)){
										N_or_S = "W";
									} else {
										N_or_S = "E";
									}
									prefscreen_long.setSummary(edit_long.getText().toString() + " " + N_or_S);

									m_dlg.dismiss();
								}
							} else {
								m_dlg.dismiss();
							}
						}
					});
					return false;
				}
            });
        }

    }

	/**
	 * Reads "mylist" from the default SharedPreferences, not from the "pref" file the dialogs use,
	 * and returns null when nothing has been stored.
	 */
	public static String getMyList(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("mylist", null);
	}

	/**
	 * True when the text is above the limit or is not a number, so either gets the range alert.
	 */
	private static boolean isOverLimit(String value, float limit) {
		// Float.parseFloat trims surrounding whitespace and accepts exponent forms, so "1e2"
		// parses to 100 and counts as over a limit of 90.
		try {
			return Float.parseFloat(value) > limit;
		} catch (NumberFormatException e) {
			return true;
		}
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 自分のアクティビティのフィニッシュ
		switch (item.getItemId()){
			// The home (up) arrow finishes the hosting activity, and returning true marks the item
			// handled; any other item goes to the superclass.
			case android.R.id.home:

				getActivity().finish();

				return true;
		}

		return super.onOptionsItemSelected(item);

	}

	/**
	 * The changed key is looked up on this screen. A key with no preference here yields null,
	 * fails the instanceof test and skips the generic summary update.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		//国設定=日本の場合にCheckbox_prefecture(都道府県)を選択可->不可にするメソット
		if (Locale.JAPAN.equals(Locale.getDefault())){
			// Re-run on every change, so toggling the moonrise/set checkbox enables or disables
			// the prefecture list right away.
			changeCheckbox_prefecture();
		}

		// サマリーに表示するものを設定する。（サマリーは選択後に値となるもの）
		//サマリーに表示するべきPreference(項目)のオブジェクトを取得。（ここでは変更が終わった項目を取得している）
		Preference preference = getPreferenceScreen().findPreference(key);

		//プリファレンスがListPreferenceなら表示を変える
		if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference)preference;
			//値を取得し、表示する(nullの場合もある。)
			CharSequence title = listPreference.getEntry();
			if (title == null) {
				title = "";
			}
			preference.setSummary(title);
		}

		//nameshowのサマリーをセット
		ListPreference name_ = (ListPreference) getPreferenceScreen().findPreference("nameshow");
		// nameshow is refreshed on every change, whatever the key. When nameshow itself changed,
		// this replaces the bare entry the generic branch just set with the two-line form.
		CharSequence title_ = name_.getEntry();
		name_.setSummary(title_ == null ? "" : title_ + "\n" + getString(R.string.setting4_dialogsummary));

		//都道府県も同様
		//国設定=日本の場合にCheckbox_prefecture(都道府県)を選択可->不可にするメソット
		if (Locale.JAPAN.equals(Locale.getDefault())){
			//都道府県リスト にサマリー表示
			ListPreference prefecture = (ListPreference) getPreferenceScreen().findPreference("prefkey_prefecture");
			// Same two-line summary as nameshow, and likewise reapplied after the generic branch
			// when the prefecture key itself changed.
			CharSequence title__ = prefecture.getEntry();
			prefecture.setSummary(title__ == null ? "" : title__ + "\n" + getString(R.string.setting2_prefecture_summary));
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// PreferenceScreenから,SharedPreferencesを取得し、画面に登録する。
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		// Each key is cast to ListPreference and used directly, so every key looked up here must
		// exist in pref_setting as a list preference.
		ListPreference pref_general = (ListPreference) getPreferenceScreen().findPreference("pref_general");
		ListPreference hemisphere = (ListPreference) getPreferenceScreen().findPreference("hemisphere");
		ListPreference pref_dst = (ListPreference) getPreferenceScreen().findPreference("prefkey_dst");
		ListPreference mylist = (ListPreference) getPreferenceScreen().findPreference("mylist");
		//widgetに表示する単位系、名前表示、輝度の変更
		ListPreference age_ = (ListPreference) getPreferenceScreen().findPreference("ageshow");
		ListPreference name_ = (ListPreference) getPreferenceScreen().findPreference("nameshow");
		ListPreference bgb_ = (ListPreference) getPreferenceScreen().findPreference("prefkey_bgbrightness");
		//最初の曜日
		ListPreference stfw_ = (ListPreference) getPreferenceScreen().findPreference("prefkey_startdayofweek");
		//widgetで前→次、次→前にする
		ListPreference widgetBehavior = (ListPreference) getPreferenceScreen().findPreference("widgetBehavior");


		//それぞれの選択されたentry(選択肢の日本語)を(CharSequence型で)取得する
		CharSequence entry_pref = pref_general.getEntry();
		CharSequence entry_hem = hemisphere.getEntry();
		CharSequence entry_pd = pref_dst.getEntry();
		CharSequence entry_myl = mylist.getEntry();
		CharSequence entry_age = age_.getEntry();
		CharSequence entry_name = name_.getEntry();
		CharSequence entry_bgb = bgb_.getEntry();
		CharSequence entry_stfw = stfw_.getEntry();
		CharSequence entry_bhv = widgetBehavior.getEntry();

		//nullチェック
		if (entry_pref == null) {
			// getEntry is null when the stored value matches none of the list's values, or when
			// none is stored; an empty summary is shown then. entry_name is handled inline below
			// because it gets a second line.
			entry_pref = "";
		}
		if (entry_hem == null) {
			entry_hem = "";
		}
		if (entry_pd == null) {
			entry_pd = "";
		}
		if (entry_myl == null) {
			entry_myl = "";
		}
		if (entry_age == null) {
			entry_age = "";
		}
		if (entry_bgb == null) {
			entry_bgb = "";
		}
		if (entry_stfw == null) {
			entry_stfw = "";
		}
		if (entry_bhv == null) {
			entry_bhv = "";
		}

		//初期表示前に設定値を表示
		pref_general.setSummary(entry_pref);
		hemisphere.setSummary(entry_hem);
		pref_dst.setSummary(entry_pd);
		mylist.setSummary(entry_myl);
		age_.setSummary(entry_age);
		name_.setSummary(entry_name == null ? "" : entry_name + "\n" + getString(R.string.setting4_dialogsummary));
		bgb_.setSummary(entry_bgb);
		stfw_.setSummary(entry_stfw);
		widgetBehavior.setSummary(entry_bhv);

		//国設定=日本の場合にCheckbox_prefecture(都道府県)のサマリーを変更するメソット
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			//都道府県リストのサマリー表示
			ListPreference prefecture = (ListPreference) getPreferenceScreen().findPreference("prefkey_prefecture");
			CharSequence title__ = prefecture.getEntry();
			prefecture.setSummary(title__ == null ? "" : title__ + "\n" + getString(R.string.setting2_prefecture_summary));
		}
	}

	@Override
	public void onPause() {
		// Unregistering here pairs with the registration in onResume, so no change callbacks
		// arrive while the fragment is paused.
		super.onPause();

		// PreferenceScreenから,SharedPreferencesを解除する。
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	//「都道府県」の項目の有効無効化のメソット
	public void changeCheckbox_prefecture(){

		// Both keys must exist on this screen. The method is only called when the default locale
		// is ja_JP.
		CheckBoxPreference pref_dispmoonriseset = (CheckBoxPreference) getPreferenceScreen().findPreference("prefkey_dispmoonriseset");

		ListPreference checkbox_prefecture = (ListPreference) getPreferenceScreen().findPreference("prefkey_prefecture");

		boolean check = pref_dispmoonriseset.isChecked();
		if (check == true){//↓チェックが入っているので無効化
			checkbox_prefecture.setEnabled(false);
		} else {
			checkbox_prefecture.setEnabled(true);
		}

	}

}
