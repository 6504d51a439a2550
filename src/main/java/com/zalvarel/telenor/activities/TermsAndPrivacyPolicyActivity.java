/*
 * Shows the terms or the privacy policy in a WebView, chosen by the "page" extra. onCreate finds
 * the views and then loads the matching URL. Links keep opening inside the WebView. When a page
 * finishes loading, the progress bar is hidden and the WebView is shown. Load errors appear as a
 * short toast. With no extras, or with any other page name, nothing is loaded.
 */
package com.zalvarel.telenor.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.utility.Constants;

public class TermsAndPrivacyPolicyActivity extends AppCompatActivity {

    WebView webView;
    ProgressBar pb;
    String page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_privacy_policy);
        init();
        // When there are no extras, the progress bar stays and no page loads.
        if (getIntent().getExtras() != null){
            page = getIntent().getExtras().getString("page");
            loadLink(page);
        }
    }

    private void loadLink(String pageName) {
        // The match is exact and case-sensitive; only "terms" and "privacy policy" load anything.
        if (pageName.equals("terms")) {
            startWebView(Constants.TERMS_URL);
        }
        if (pageName.equals("privacy policy")) {
            startWebView(Constants.PRIVACY_POLICY_URL);
        }
    }

    private void init() {
        webView = (WebView) findViewById(R.id.termsAndPrivacyPolicy);
        pb = (ProgressBar) findViewById(R.id.progressBar);
    }

    private void startWebView(String url) {

        //Keep links inside the webview and swap the loader for the page once loaded

        webView.setWebViewClient(new WebViewClient() {

            //If you will not use this method url links are opened in a new browser not in webview
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, including followed links; the progress bar is never
                // shown again after the first hide.
                pb.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
               // Only shows the description; the progress bar is not hidden here.
               Toast.makeText(TermsAndPrivacyPolicyActivity.this, "Error:" + description, Toast.LENGTH_SHORT).show();
            }
        });

        //Load url in webview
        webView.loadUrl(url);
    }
}
