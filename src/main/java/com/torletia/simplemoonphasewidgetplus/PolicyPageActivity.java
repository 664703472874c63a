/*
 * Shows a local HTML page from the app assets, choosing a Japanese or an English file by the
 * default locale. onCreate first inflates a layout holding a WebView, a loading spinner and an
 * error page, and attaches a client that switches their visibility when a load starts, finishes or
 * fails. It then loads the asset into a new WebView that becomes the content view. The client
 * sends link navigation out to another app through an ACTION_VIEW intent. The action bar's up
 * button closes the activity, and the back key does so only when the layout WebView has no history
 * to go back through.
 */
package com.torletia.simplemoonphasewidgetplus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

public class PolicyPageActivity extends AppCompatActivity {
    private WebView mWebView;
    private View mErrorPage;
    private View mLoadingSpinner;
    /**
     * Set by either error callback and read in onPageFinished; it is reset only in onCreate, so
     * once set it stays set for later loads.
     */
    private boolean mIsFailure = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup the layout.
        setContentView(R.layout.help_page);

        // Setup the local variables.
        mIsFailure = false;
        mLoadingSpinner = findViewById(R.id.loading_spinner);
        mWebView = (WebView) findViewById(R.id.webview_main);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.getSettings().setSupportMultipleWindows(true);

        WebView webView = new WebView(this);
        // Only the exact Japanese-Japan locale gets index.html; any other locale, including
        // Japanese with another region, gets index_en.html.
        if( Locale.JAPAN.equals( Locale.getDefault() ) ) {
            webView.loadUrl( "file:///android_asset/index.html" );
        } else {
            webView.loadUrl( "file:///android_asset/index_en.html" );
        }
        // This replaces the inflated layout, so the visible page is the new WebView, which has no
        // WebViewClient set here.
        setContentView(webView); // show webView as contentView

        if(getSupportActionBar() != null) {
            // Show the up button in the action bar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Zero elevation removes the action bar's shadow.
            getSupportActionBar().setElevation(0);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // The web view client to know what is going on.
    ////////////////////////////////////////////////////////////////////////////////////////////
    private WebViewClient mWebViewClient = new WebViewClient() {
        ////////////////////////////////////////////////////////////////////////////////////////
        // Reset the error page and show a loading spinner.
        ////////////////////////////////////////////////////////////////////////////////////////
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // While a load runs, only the spinner is visible.
            mLoadingSpinner.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            mErrorPage.setVisibility(View.GONE);
        }
        ////////////////////////////////////////////////////////////////////////////////////////
        // Update the visibility of the whole UX.
        ////////////////////////////////////////////////////////////////////////////////////////
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished also runs after errors, so the flag recorded during the load decides
            // whether the error page shows; the WebView is shown either way.
            if (mIsFailure) {
                mErrorPage.setVisibility(View.VISIBLE);
            } else {
                mErrorPage.setVisibility(View.GONE);
            }
            mWebView.setVisibility(View.VISIBLE);
            mLoadingSpinner.setVisibility(View.GONE);
        }
        ////////////////////////////////////////////////////////////////////////////////////////
        // Remember the error so I can show the error page.
        ////////////////////////////////////////////////////////////////////////////////////////
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only records the failure; the visibility change waits for onPageFinished.
            mIsFailure = true;
        }
        ////////////////////////////////////////////////////////////////////////////////////////
        // Remember the deprecated error callback so I can show the error page.
        ////////////////////////////////////////////////////////////////////////////////////////
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older platforms report errors through this signature, so both callbacks set the same
            // flag.
            mIsFailure = true;
        }
        ////////////////////////////////////////////////////////////////////////////////////////
        // Open all URLs in an external viewer.
        ////////////////////////////////////////////////////////////////////////////////////////
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself, and the intent hands
            // the URL to whatever app handles ACTION_VIEW for it. If no app can, startActivity
            // throws ActivityNotFoundException, which nothing here catches.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
            return true;
        }
    };
    ////////////////////////////////////////////////////////////////////////////////////////////
    // Navigate through the help pages.
    ////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the action bar just finishes the activity rather than navigating to a parent
        // screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onBackPressed() {
        // Back first walks the layout WebView's history and leaves the activity only when there is
        // none.
        if ((mWebView != null) && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
