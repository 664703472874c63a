/*
 * Lets the user write or edit a memo for one date, received as the integer extra "date", and pick
 * a colored mark for it; the text is saved only when it has at most MAXCOUNT characters. onCreate
 * loads any stored memo and mark index through SimpleDao over a database opened from MyDBHelper. A
 * TextWatcher keeps a remaining-character counter current, and the action bar items delete, save
 * or open ColorPaletteDialog. The chosen mark lives in the static markNum, which onReturnValue
 * updates and the Enter item writes back with the text; the database is closed in onDestroy.
 */
package com.torletia.simplemoonphasewidgetplus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class MemoEdit extends AppCompatActivity {
    private EditText editText;
    private TextView textCount;
    private SimpleDao dao;
    private SQLiteDatabase db;
    private ImageView markImg;
    /**
     * Index into markImages. It is static, so its value is shared by every MemoEdit instance and
     * outlives one screen, which is why onCreate resets it to 0 when the date has no memo.
     */
    private static int markNum =0;

    /**
     * Current text length, kept up to date by the TextWatcher and checked by the Enter item before
     * saving.
     */
    static int txtLength;
    static final int MAXCOUNT = 300;
    static int date_int;

    /**
     * Mark index i shows markImages[i], with 0 as the default moon; an index outside 0..7 would
     * throw ArrayIndexOutOfBoundsException wherever it is looked up.
     */
    int[] markImages = {R.drawable.moon_def, R.drawable.moon_magenta, R.drawable.moon_purple, R.drawable.moon_blue, R.drawable.moon_green, R.drawable.moon_yellow, R.drawable.moon_pink, R.drawable.moon_orange};

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.memoedit);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);//輸入法自動彈出

        //自訂ActionBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }

        // Opened once per activity and shared by dao; it is closed in onDestroy, so dao must not
        // be used after that.
        db = new MyDBHelper(this, null, 1).getReadableDatabase();
        dao = new SimpleDao(db);
        editText = (EditText) findViewById(R.id.editText);
        textCount = (TextView) findViewById(R.id.textCount);
        markImg = (ImageView) findViewById(R.id.markImg);

        Intent intent = getIntent();

        String memo = "";
        // A missing extra gives 0, which is then looked up like any other date.
        date_int = intent.getIntExtra("date", 0);
        if (dao.isDate(date_int)) {//資料庫有存在的memo
            // Text and mark color come from two separate dao lookups on the same date.
            MyDBEntity entity = dao.getMemo(date_int);
            MyDBEntity entity2 = dao.getMarkColor(date_int);

            memo = entity.getValue();
            markNum = entity2.getMarkColor();

            // The image is set here only when a memo exists; otherwise the layout's own image
            // remains.
            markImg.setImageResource(markImages[markNum]);

        } else {
            markNum = 0;
        }
        // The counter starts at MAXCOUNT minus the stored length, e.g. a 120-character memo shows
        // 180.
        txtLength = memo.length();
        String inicount = Integer.toString(MAXCOUNT - txtLength);
        textCount.setText(inicount);

        // setText runs before the watcher is attached, so loading the memo does not trigger
        // onTextChanged; the cursor is then put at the end.
        editText.setText(memo);
        editText.setSelection(memo.length());

        //文字變動監控
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter can go negative: at 305 characters it shows -5 in red, and the Enter
                // item then refuses to save.
                txtLength = s.length();
                String leftCount = Integer.toString(MAXCOUNT - txtLength);
                textCount.setText(leftCount);
                int white = Color.parseColor("#BFBFBF");
                int red = Color.parseColor("#FF0000");

                int color = white;
                if (txtLength > MAXCOUNT) {
                    color = red;
                }
                textCount.setTextColor(color);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        db.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_memoedit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            // Deletion waits for the OK button; Cancel or dismissing the dialog leaves the memo
            // untouched.
            case R.id.menu_trash:
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(getString(R.string.edit_delete_summary));
                dialog.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dao.delete(date_int);
                                markNum = 0;//刪除memo即刪除彩色按鈕
                                finish();
                            }
                        });

                dialog.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                dialog.setCancelable(true);
                dialog.create().show();
                break;

            case R.id.menu_enter:
                // Over the limit this item does nothing and the screen stays open, leaving the red
                // negative counter as the only feedback.
                if (txtLength <= MAXCOUNT) {
                    if (dao.isDate(date_int) == false) {//資料庫沒有存在的date
                        // isDate decides between the two calls, so an existing date is updated
                        // rather than inserted again.
                        dao.insert(date_int, markNum, editText.getText().toString());
                    } else {
                        dao.update(date_int,markNum, editText.getText().toString());
                    }
                    finish();
                }
                break;

            case R.id.menu_palette:
                // The date goes to the palette dialog in its arguments bundle, under the same
                // "date" key used by the launching intent.
                DialogFragment colorfragment = new ColorPaletteDialog();
                Bundle bundle = new Bundle();
                bundle.putInt("date", date_int);
                colorfragment.setArguments(bundle);
                colorfragment.show(getSupportFragmentManager().beginTransaction(), "dialog");
                break;
        }
        // Returns false for every item, including the handled ones.
        return false;
    }


    /**
     * Shows the mark for the given index and stores it in the static markNum, which the Enter item
     * saves with the text; the parameter shadows the field, hence the class-qualified assignment.
     */
    public void onReturnValue(int markNum) {
        markImg.setImageResource(markImages[markNum]);
        MemoEdit.markNum = markNum;
    }
}
