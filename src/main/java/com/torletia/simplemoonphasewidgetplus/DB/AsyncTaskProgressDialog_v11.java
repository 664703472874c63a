/*
 * A loader version of the same database job: it is built with a context and the operation code,
 * runs loadInBackground on a worker thread and returns a result code string that the hosting
 * activity's callbacks turn into a toast. Work starts from onStartLoading, which forces a fresh
 * load each time the loader is started. It reads the live database path through MyDBHelper, closes
 * the helper and pauses. It then copies between that file and external storage or deletes the
 * database, returning 1 or 2 for save, 3 or 4 for restore, 5 or 6 for delete and 99 for an unknown
 * code.
 */
package com.torletia.simplemoonphasewidgetplus.DB;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.torletia.simplemoonphasewidgetplus.MyDBHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

@SuppressLint("NewApi")
public class AsyncTaskProgressDialog_v11 extends AsyncTaskLoader<String> {

	private Context m_Activity = null;
	private String operation = "";
	public ProgressDialog m_ProgressDialog;
	
	private static boolean isMount;
	private static String db_file, sd_dir, sd_stt;
	
    private static String DB_NAME = "/backup_data.db";
    private static String DB_NAME0 = "backup_data.db";
    private static String FOLDER_NAME = "/SimpleMoonPhaseWidgetPlus";
    private static String FOLDER_NAME_FREE = "/SimpleMoonPhaseWidget";
	
	/*
	 *	Constractor
	 */
	@SuppressLint("NewApi")
	public AsyncTaskProgressDialog_v11(Context _activity, String _operation) {
		super(_activity);
        operation = _operation;
        m_Activity = _activity;
    }
	
	@Override
	protected void onStartLoading() {
		// No result is cached, so without forceLoad the loader would start but never call
		// loadInBackground.
		forceLoad();	// パラメータの指定に関係なく，最新のデータを取得します．
	}
	
	@Override
	public String loadInBackground() {
		// DBを開き，変数にdb_fileパスを格納．
		
		int tp =  Integer.parseInt(operation);
		String result = "99";
		
		MyDBHelper  helper = new MyDBHelper(m_Activity, null, 1);
		SQLiteDatabase db = helper.getReadableDatabase();
		
		// SDcardのマウント状態の取得
			sd_dir = Environment.getExternalStorageDirectory().getPath();
			sd_stt = Environment.getExternalStorageState();
			isMount =  sd_stt.equals(Environment.MEDIA_MOUNTED)? true : false;
		
		db_file = db.getPath();
		// Closed before the file is copied over or deleted.
		helper.close();
		
		try {
			// The worker pauses 800 ms before the file step, and an interrupt is ignored.
			Thread.sleep(800L);
		} catch (Exception e) {
		}
		
		switch (tp) {
		case 1:		//	< Save database >	*/
			// This copies to R/SimpleMoonPhaseWidgetPlus/backup_data.db under the external storage
			// root R, and any exception yields "2".
			result = filecopy(db_file, sd_dir + FOLDER_NAME + DB_NAME);
			break;
		case 2:		//	< Load database	>	*/
			result = filecopyRev(sd_dir + FOLDER_NAME + DB_NAME, db_file);
			break;
		case 3:		//	< Load database from free edition >	*/
			result = filecopyRev(sd_dir + FOLDER_NAME_FREE + DB_NAME, db_file);
			break;
		case 4:		//	< Empty database	>	*/
			result = deleteDB();
			break;
		default:
			break;	
		}
		
		return result;
	}
	
	/*
	 * 1.Result
	 * Result = 1: バックアップ成功(Save DB)
	 * Result = 2: バックアップ失敗(Save DB)
	 * Result = 3: 復元成功(Load DB)
	 * Result = 4: 復元失敗(Load DB)
	 * Result = 5: DB削除成功(Empty DB)
	 * Result = 6: DB削除失敗(Empty DB)
	 */
	
		private String filecopy(String _old, String _new) {

			File original = new File(_old);
			File copy = new File(_new);

			String res = "";

			try (FileChannel inChannel = new FileInputStream(original).getChannel();
				FileChannel outChannel = new FileOutputStream(copy).getChannel()) {
				
				// Opening the output stream truncates an existing target before the whole source
				// length is transferred from position 0.
				inChannel.transferTo(0, inChannel.size(), outChannel);
				
				res = "1";
			} catch (Exception e) {
				res = "2";
			}

			return res;
		}
	
		private String filecopyRev(String _old, String _new) {

			File original = new File(_old);
			File copy = new File(_new);
			String res = "";

			try (FileChannel inChannel = new FileInputStream(original).getChannel();
				FileChannel outChannel = new FileOutputStream(copy).getChannel()) {
				
				inChannel.transferTo(0, inChannel.size(), outChannel);
				
				res = "3";
			} catch (Exception e) {
				res = "4";
			}
			
			return res;
		}
		
		public String deleteDB(){
		
			String _return = "";
			
			try{
				// Deletes the database by file name in the app's own storage; "6" when no file
				// was removed.
				_return = m_Activity.deleteDatabase(DB_NAME0) ? "5" : "6";
			} catch (Exception e){
				_return = "6";
			}
			
			return _return;
		}
	
}
