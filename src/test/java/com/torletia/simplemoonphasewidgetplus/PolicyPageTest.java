/*
 * Checks that the about item in the launcher's settings opens the info screen on a bundled web
 * page chosen by the default locale. Each test sets the locale before launching. aboutPage goes
 * from the settings tap to the started intent, builds the info activity from it, reads its web
 * view's last loaded URL and checks that the asset exists.
 */
package com.torletia.simplemoonphasewidgetplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PolicyPageTest {
    /**
     * Saved when the instance is built, before any test changes it; tearDown puts it back because
     * Locale.setDefault affects the whole JVM.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /** Opens the about item of the launcher's settings and returns the page that the info screen loads. */
    private String aboutPage() throws Exception {
        MainActivity activity = Screens.launch().get();
        Screens.tapSetting(activity, "prefkey_about");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PolicyPageActivity page = Robolectric.buildActivity(PolicyPageActivity.class, intent).setup().get();
        // The web view is taken as the first child of the content frame, so a wrapping layout
        // would break this cast.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        try (InputStream html = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
            // Fails for an empty asset, where read returns -1.
            assertTrue(html.read() > 0);
        }
        return url;
    }

    @Test
    public void aboutShowsTheEnglishPage() throws Exception {
        Locale.setDefault(Locale.US);
        assertEquals("file:///android_asset/index_en.html", aboutPage());
    }

    @Test
    public void aboutShowsTheJapanesePageInJapan() throws Exception {
        Locale.setDefault(Locale.JAPAN);
        assertEquals("file:///android_asset/index.html", aboutPage());
    }
}
