/*
 * Performs the same four database operations as an AsyncTask bound to an Activity, and handles its
 * own dialog and toasts. onPreExecute shows a progress dialog on the UI thread. doInBackground
 * parses the operation code, reads the live database path from MyDBHelper, closes the helper,
 * waits, then copies or deletes files and returns a result code string. onPostExecute turns that
 * code into a toast and dismisses the dialog. The storage and database paths live in static
 * fields, so every instance overwrites them on each run.
 */
package com.torletia.simplemoonphasewidgetplus.DB;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Gravity;
import android.widget.Toast;

import com.torletia.simplemoonphasewidgetplus.MyDBHelper;
import com.torletia.simplemoonphasewidgetplus.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class AsyncTaskProgressDialog extends AsyncTask<String, Void, String> {

    private Activity m_Activity;
    public ProgressDialog m_ProgressDialog;

    /**
     * These are class-wide and are written from the worker thread in doInBackground, where they
     * are set again from the external storage state on each run.
     */
    private static boolean isMount;
    private static String db_file, sd_dir, sd_stt;

    /**
     * With its leading slash this name is appended to a folder path, while DB_NAME0 is the bare
     * name that deleteDatabase expects.
     */
    private static String DB_NAME = "/backup_data.db";
    private static String DB_NAME0 = "backup_data.db";
    private static String FOLDER_NAME = "/SimpleMoonPhaseWidgetPlus";
    private static String FOLDER_NAME_FREE = "/SimpleMoonPhaseWidget";	// 無料版データの読み込み用

    /*
     *	Constractor
     */
    public AsyncTaskProgressDialog(Activity _activity) {
        m_Activity = _activity;
    }

    @Override
    protected void onPreExecute() {
        m_ProgressDialog = new ProgressDialog(m_Activity);
        m_ProgressDialog.setMessage(m_Activity.getString(R.string.dialog_processing));
        m_ProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... param) {
        // DBを開き，変数にdb_fileパスを格納．

        int tp =  Integer.parseInt(param[0]);
        // This stays "99" when the code matches no case, and onPostExecute shows that as the
        // processing-failed toast.
        String result = "99";

        MyDBHelper  helper = new MyDBHelper(m_Activity, null, 1);
        // Opening the database yields the path read below, and the helper creates the file if it
        // does not exist yet.
        SQLiteDatabase db = helper.getReadableDatabase();

        // SDcardのマウント状態の取得
        sd_dir = Environment.getExternalStorageDirectory().getPath();
        sd_stt = Environment.getExternalStorageState();
        isMount =  sd_stt.equals(Environment.MEDIA_MOUNTED)? true : false;

            db_file = db.getPath();
            // Closed before the file is copied over or deleted.
            helper.close();

        try {
            // The worker pauses one second before touching files; an interrupt is swallowed and
            // the operation still runs.
            Thread.sleep(1000L);
        } catch (Exception e) {
        }

        switch (tp) {
        case 1:		//	< Save database >	------
            // For an external storage root R this writes
            // R/SimpleMoonPhaseWidgetPlus/backup_data.db.
            result = filecopy(db_file, sd_dir + FOLDER_NAME + DB_NAME);
            break;
        case 2:		//	< Load database	>	------
            result = filecopyRev(sd_dir + FOLDER_NAME + DB_NAME, db_file);
            break;
        case 3:		//	< Load database from free edition >	------
            // This is the same restore as case 2, but it reads
            // R/SimpleMoonPhaseWidget/backup_data.db from the free edition folder.
            result = filecopyRev(sd_dir + FOLDER_NAME_FREE + DB_NAME, db_file);
            break;
        case 4:		//	< Empty database	>	------
            result = deleteDB();
            break;
        default:
            break;
        }

        return result;
    }

    /*
     * 1.Result
     * Result = 0: ファイルが見つからない
     * Result = 1: バックアップ成功(Save DB)
     * Result = 2: バックアップ失敗(Save DB)
     * Result = 3: 復元成功(Load DB)
     * Result = 4: 復元失敗(Load DB)
     * Result = 5: DB削除成功(Empty DB)
     * Result = 6: DB削除失敗(Empty DB)
     */
    @Override
    protected void onPostExecute(String result) {
        int tp = Integer.parseInt(result);
        switch (tp) {
            case 0:
                showToast(m_Activity.getString(R.string.toast_file_not_found));
                break;
            case 1:
                showToast(m_Activity.getString(R.string.toast_backup_ok));
                break;
            case 2:
                showToast(m_Activity.getString(R.string.toast_backup_false));
                break;
            case 3:
                showToast(m_Activity.getString(R.string.toast_restore_ok));
                break;
            case 4:
                showToast(m_Activity.getString(R.string.toast_restore_false));
                break;
            case 5:
                showToast(m_Activity.getString(R.string.toast_delete_ok));
                break;
            case 6:
                showToast(m_Activity.getString(R.string.toast_delete_false));
                break;
            case 99:
                showToast(m_Activity.getString(R.string.toast_processing_false));
                break;
            default:
                break;
        }

        // The dialog is dismissed after the toast is shown, and the isShowing check skips a dialog
        // that is already closed.
        if (m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
            m_ProgressDialog.dismiss();
        }

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled task does not reach onPostExecute, so no toast appears and the dialog is
        // only closed here.
        if (m_ProgressDialog != null && m_ProgressDialog.isShowing()) {
            m_ProgressDialog.dismiss();
        }
    }

    /* メソッド定義 */

    private String filecopy(String _old, String _new) {

        // Any exception, including a missing source or folder, gives "2". The channels are closed
        // on failure too.
        File original = new File(_old);
        File copy = new File(_new);

        String res = "";

        try (FileChannel inChannel = new FileInputStream(original)
                    .getChannel();
            FileChannel outChannel = new FileOutputStream(copy).getChannel()) {

            // The whole source length is requested from position 0 in a single call, and opening
            // the FileOutputStream has already truncated any older backup at the target.
            inChannel.transferTo(0, inChannel.size(), outChannel);

            res = "1";
        } catch (Exception e) {
            res = "2";
        }

        return res;
    }

    /**
     * Same copy as filecopy, but reports the restore codes "3" and "4"; the live database file is
     * overwritten in place after the helper has closed it.
     */
    private String filecopyRev(String _old, String _new) {

        File original = new File(_old);
        File copy = new File(_new);
        String res = "";

        try (FileChannel inChannel = new FileInputStream(original)
                    .getChannel();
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
            // "5" when the file was removed, "6" when it was not or on an exception.
            _return = m_Activity.deleteDatabase(DB_NAME0) ? "5" : "6";
        } catch (Exception e){
            _return = "6";
        }
        return _return;
    }

    public void showToast(String _toast){
        Toast toast;
        // The task's activity is the context here; this is called from onPostExecute on the UI
        // thread.
        toast = Toast.makeText(m_Activity, _toast, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL,0, 0);
        toast.show();
    }
}
