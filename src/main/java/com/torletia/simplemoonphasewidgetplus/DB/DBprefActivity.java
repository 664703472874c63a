/*
 * A preference screen that offers backup to external storage, restore from it, restore from the
 * free edition's folder and deletion of the database. onCreate reads the live database path, the
 * external storage root and the mount state once, then attaches a click listener to each of four
 * preference entries. Each listener builds a confirmation dialog and, on OK, calls a method that
 * starts an AsyncTaskProgressDialog with operation code "1" to "4". Backup and both restores are
 * offered only when storage was mounted at creation time, and both restores first check that the
 * source file exists.
 */
package com.torletia.simplemoonphasewidgetplus.DB;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Toast;

import com.torletia.simplemoonphasewidgetplus.MyDBHelper;
import com.torletia.simplemoonphasewidgetplus.R;

import java.io.File;
import java.util.Locale;

public class DBprefActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

     	private static SQLiteDatabase db;
     	private static MyDBHelper helper;
     	AsyncTaskProgressDialog m_SimpleThread;
     	/**
     	 * This is passed as the version to MyDBHelper, and the async tasks pass 1 as well.
     	 */
     	static final int DB_VERSION = 1;

	    private static boolean isMount;
	    /**
	     * These are set once in onCreate and read by the click listeners and the save and load
	     * methods, so a change in mount state after creation is not seen until the activity is
	     * recreated.
	     */
	    private static String db_file, sd_dir, sd_stt;

	    private static String DB_NAME = "/backup_data.db";
	    private static String DB_NAME0 = "backup_data.db";

        private static String FOLDER_NAME = "/SimpleMoonPhaseWidgetPlus";
    	private static String FOLDER_NAME_FREE = "/SimpleMoonPhaseWidget";
		
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The four preference keys looked up below must exist in this XML, or findPreference
		// returns null and setting the listener throws.
		addPreferencesFromResource(R.xml.db_pref);

	// Create DBHelper
	
		MyDBHelper helper = new MyDBHelper(this, null, DB_VERSION);
		SQLiteDatabase db = helper.getReadableDatabase();

	// Get DB path

		sd_dir = Environment.getExternalStorageDirectory().getPath();
		sd_stt = Environment.getExternalStorageState();
		isMount =  sd_stt.equals(Environment.MEDIA_MOUNTED)? true : false;
	    db_file = db.getPath();
	    helper.close();
	    
	// 1.Backup（保存） to SD --------------------------------------
			
			PreferenceScreen db_in = 
    			(PreferenceScreen) findPreference("prefkey_dbsave");
    				db_in.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    			private String message;
    			private String title;
    		
    			@Override
    			public boolean onPreferenceClick(Preference preference) {
    				
       			// メッセージ作成
    					title = getString(R.string.pref_dbsave_title);
    					String sd_dir_ms = sd_dir + FOLDER_NAME + DB_NAME;
    					// The device locale sets the message order. Only exactly Locale.JAPAN puts
    					// the path before the text, so ja_JP gives path plus message, while en_US
    					// and every other locale give message plus path.
    					if(Locale.JAPAN.equals(Locale.getDefault())){
    						message = sd_dir_ms + getString(R.string.dialog_backup_message);
    					} else {
    						message = getString(R.string.dialog_backup_message) + sd_dir_ms;
    					}
    					message = message + getString(R.string.dialog_overwrite_buckup_message);
    				
    				// ダイアログ表示
    				if (!isMount) {
    					showToast_mount();
    				} else {
    					new AlertDialog.Builder(DBprefActivity.this)
    					.setTitle(title)
    					.setMessage(message)
    					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    						
    						@Override
    						public void onClick(DialogInterface dialog, int which) {
    							saveDBtoSD();
    						}
    					})
    					.setNegativeButton(android.R.string.cancel, null)
    					.show();
    				}
    
    				
    				// Returning false leaves the click unconsumed, so the preference's default
    				// click handling still runs.
    				return false;
    			}
    		});
    				
    	// 2.Restore（復元）from SD --------------------------------------
			
		PreferenceScreen db_layer = 
			(PreferenceScreen) findPreference("prefkey_dbload");
			db_layer.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			private String message;
			private String title;
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
			// メッセージ作成
					title = getString(R.string.pref_dbload_title);
					String sd_dir_ms = sd_dir + FOLDER_NAME + DB_NAME;
					if(Locale.JAPAN.equals(Locale.getDefault())){
						message = sd_dir_ms + getString(R.string.dialog_restore_message);
					} else {
						message = getString(R.string.dialog_restore_message) + sd_dir_ms;
					}
					message = message + getString(R.string.dialog_overwrite_currentnote_message);
				
				// ダイアログ表示
				if (!isMount) {
					showToast_mount();
				} else {
					new AlertDialog.Builder(DBprefActivity.this)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadDBfromSD();
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.show();
				}
	
				
				return false;
			}
		});
		
	// 2.B Restore（復元）from free edition --------------------------------------
			
		PreferenceScreen db_layer_free = (PreferenceScreen) findPreference("prefkey_dbload_fromfree");
			db_layer_free.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			private String message;
			private String title;
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
			// メッセージ作成
					title = getString(R.string.pref_dbload_fromfree_title);
					// This is the same dialog as the restore above, but it points at the free
					// edition folder R/SimpleMoonPhaseWidget/backup_data.db.
					String sd_dir_ms = sd_dir + FOLDER_NAME_FREE + DB_NAME;
					if(Locale.JAPAN.equals(Locale.getDefault())){
						message = sd_dir_ms + getString(R.string.dialog_restore_message);
					} else {
						message = getString(R.string.dialog_restore_message) + sd_dir_ms;
					}
					message = message + getString(R.string.dialog_overwrite_currentnote_message);
				
				// ダイアログ表示
				if (!isMount) {
					showToast_mount();
				} else {
					new AlertDialog.Builder(DBprefActivity.this)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadDBfromSD_free();
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.show();
				}
	
				
				return false;
			}
		});
		
	// 3.Delete（削除） --------------------------------------
			
		PreferenceScreen db_out = (PreferenceScreen) findPreference("prefkey_dbdelete");
			db_out.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			private String message;
			private String title;
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
			// メッセージ作成
					title = getString(R.string.pref_dbdelete_title);
					message = getString(R.string.pref_dbdelete_summary);
				
				// ダイアログ表示
					new AlertDialog.Builder(DBprefActivity.this)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteDB();
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.show();
				
				
				return false;
			}
		});
	
	}
		
		@Override
		public void onSaveInstanceState(Bundle savedInstanceState){
			super.onSaveInstanceState(savedInstanceState);
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			int itemId = item.getItemId();
			switch (itemId) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
			}
		}

		public void saveDBtoSD(){
				
		// フォルダの作成
				
			File dir_create = new File(sd_dir + FOLDER_NAME);
				if(!dir_create.exists()){
					dir_create.mkdir();
				}
			
			// Each run gets a new task object because an AsyncTask instance can be executed only
			// once, and the field keeps the latest one.
			m_SimpleThread = new AsyncTaskProgressDialog(DBprefActivity.this);
				m_SimpleThread.execute("1");		
		}
		
		public void loadDBfromSD(){
			
			// Checking existence here shows the file-not-found toast directly on the UI thread,
			// instead of a failed restore code "4" from the task.
			if (new File(sd_dir + FOLDER_NAME + DB_NAME).exists() == true) {
				m_SimpleThread = new AsyncTaskProgressDialog(DBprefActivity.this);
					m_SimpleThread.execute("2");
			} else {
				showToast(getString(R.string.toast_file_not_found));
			}	
		}
	
		public void loadDBfromSD_free(){
			
			if (new File(sd_dir + FOLDER_NAME_FREE + DB_NAME).exists() == true) {
				m_SimpleThread = new AsyncTaskProgressDialog(DBprefActivity.this);
					m_SimpleThread.execute("3");
			} else {
				showToast(getString(R.string.toast_file_not_found));
			}	
		}
	
			public void deleteDB(){
				// An exception while creating or starting the task shows the delete-failed toast,
				// while a delete that runs but fails is reported by the task as "6".
				try{
					m_SimpleThread = new AsyncTaskProgressDialog(DBprefActivity.this);
					m_SimpleThread.execute("4");
				} catch (Exception e){
					showToast(getString(R.string.toast_delete_false));
				}
		    }
			
			/**
			 * This is the same centered long toast as showToast, with the fixed no-mount text.
			 */
			public void showToast_mount(){
		   		Toast toast;
		   		toast = Toast.makeText(DBprefActivity.this,
		   				getString(R.string.toast_sdcard_nomount), Toast.LENGTH_LONG);
		   		toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL,0, 0);
		   		toast.show();
		    }
			
			public void showToast(String _toast){
				Toast toast;
				toast = Toast.makeText(DBprefActivity.this, _toast, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL,0, 0);
				toast.show();
		   }

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		}
}
