/*
 * On first creation only, fills the window with the settings fragment and opens the day dialog for
 * the current date through the support fragment manager.
 */
package com.torletia.simplemoonphasewidgetplus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.util.Calendar;

/**
 * Launcher: the settings as content, and the day dialog for today when first created.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, when the fragment managers bring back the fragments already
        // added; adding them again would stack duplicates.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefFragment()).commit();

            Calendar cal = Calendar.getInstance();
            Bundle bundle = new Bundle();
            bundle.putInt("tapYear", cal.get(Calendar.YEAR));
            // Calendar months count from 0, so 1 is added to give 1..12.
            bundle.putInt("tapMonth", cal.get(Calendar.MONTH) + 1);
            bundle.putInt("tapDay", cal.get(Calendar.DAY_OF_MONTH));
            CustomDialog dialog = new CustomDialog();
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "dialog");
        }
    }
}
