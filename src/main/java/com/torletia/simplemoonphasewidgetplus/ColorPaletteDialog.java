package com.torletia.simplemoonphasewidgetplus;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Lets the user pick one of the eight memo marks; the index 0..7 of MemoEdit.markImages goes back
 * through MemoEdit.onReturnValue and is saved with the memo on the enter action.
 */
public class ColorPaletteDialog extends DialogFragment {

    /**
     * The host activity must be MemoEdit, because the click casts getActivity() to it. The tapped
     * row's position in mark_names is passed on unchanged as the mark index.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.menu_palette)
                .setItems(R.array.mark_names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MemoEdit) getActivity()).onReturnValue(which);
                    }
                })
                .create();
    }
}
