/*
 * Runs one database backup, restore or delete job in a loader and reports its outcome. The
 * operation code arrives as the "operation" string extra, goes into a Bundle and is handed to
 * initLoader with id 0. onCreateLoader shows the progress dialog and builds the loader, and
 * onLoadFinished dismisses it, turns the numeric result string into a toast and closes the
 * activity. The dialog is kept in a field so that show and dismiss, which run in different
 * callbacks, reach the same instance.
 */
package com.torletia.simplemoonphasewidgetplus.DB;

import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.torletia.simplemoonphasewidgetplus.R;

public class AsyncActivity_v11 extends FragmentActivity implements LoaderManager.LoaderCallbacks<String> {

    public ProgressDialog m_ProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent _intent = getIntent();
            // A missing extra gives null here, and the loader's Integer.parseInt of that value
            // then throws.
            String param = _intent.getStringExtra("operation");
            startAsyncLoad(param);
    }

    public void startAsyncLoad(String _param) {
        Bundle _args = new Bundle();
            _args.putString("operation", _param);
        // Id 0 is the only loader used; if a loader with this id already exists, initLoader reuses
        // it and these new arguments are not applied.
        getLoaderManager().initLoader(0, _args, this);    // LoaderMangagerの取得．initLoaderメソッドが呼ばれた時に，onCreateLoaderメソッドが動く．
    }

    @Override
    public Loader<String> onCreateLoader(int _id, Bundle _args) {
        // The dialog is created here. An activity recreated while the loader runs gets the old
        // loader back without this call, so it has no dialog to dismiss.
        showProgressDialog();

            String _operation = _args.getString("operation");    // 引数の値を受け取る
            return new AsyncTaskProgressDialog_v11(this, _operation);
    }

    @Override
    public void onLoadFinished(Loader<String> _loader, String _result) {
        dismissProgressDialog();

            // The result must be a decimal string. For example, "3" shows the restore-succeeded
            // toast, while a code not listed, such as 7, shows nothing but still finishes.
            switch (Integer.parseInt(_result))
                {
                case 0:
                    showToast(getString(R.string.toast_file_not_found));
                    break;
                case 1:
                    showToast(getString(R.string.toast_backup_ok));
                    break;
                case 2:
                    showToast(getString(R.string.toast_backup_false));
                    break;
                case 3:
                    showToast(getString(R.string.toast_restore_ok));
                    break;
                case 4:
                    showToast(getString(R.string.toast_restore_false));
                    break;
                case 5:
                    showToast(getString(R.string.toast_delete_ok));
                    break;
                case 6:
                    showToast(getString(R.string.toast_delete_false));
                    break;
                case 99:
                    showToast(getString(R.string.toast_processing_false));
                    break;
                default:
                    break;
                }

        // The activity finishes after every result, with or without a toast, and a LENGTH_LONG
        // toast stays on screen after the activity is gone.
        finish();
    }

    @Override
    public void onLoaderReset(Loader<String> paramLoader) {
    }

    // プログレスダイアログの処理
    public void showProgressDialog() {
            m_ProgressDialog = new ProgressDialog(this);
            m_ProgressDialog.setMessage(getString(R.string.dialog_processing));
            m_ProgressDialog.show();
    }

    public void dismissProgressDialog() {
        // The null check covers a dismiss before any dialog was created.
        if (m_ProgressDialog != null)
            m_ProgressDialog.dismiss();
    }

    public void showToast(String _toast){
        Toast toast;
        toast = Toast.makeText(AsyncActivity_v11.this,
            _toast, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL,0, 0);
        toast.show();
    }

}
