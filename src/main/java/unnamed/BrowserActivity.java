/*
 * Shows a URL in an in-app WebView. The URL comes from the launching intent's data in onCreate and
 * again on each new intent; it is stored in currentUrl and then loaded. Link clicks go through a
 * deep-link handler first, back presses walk the WebView history, and a banner ad feature is
 * registered and then updated on resume.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belranix.android.activities.Browser;
import com.belranix.android.services.UserService;
import com.branovan.android.R;

public class BrowserActivity extends FeatureActivity {

    private WebView webView;
    private View progressView;
    private String currentUrl = "";

    /**
     * The layout is set here; setUpWebView's findViewById calls need it to be in place before they
     * run.
     */
    @Override
    public void readArguments(Bundle savedInstanceState) {
        super.readArguments(savedInstanceState);
        setContentView(R.layout.belranix_browser);
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without intent data, currentUrl stays empty and the empty value is what loadCurrentUrl
        // passes to the WebView.
        if(getIntent().getData() != null){
            setCurrentUrl(getIntent().getData().toString());
        }

        setUpWebView();
        loadCurrentUrl();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes the getIntent call below read it instead of the intent that
        // first started the activity.
        setIntent(intent);
        if(getIntent().getData() != null){
            setCurrentUrl(getIntent().getData().toString());
        }

        loadCurrentUrl();
    }

    private void setUpWebView(){

        progressView = findViewById(R.id.belranix_browser_progress);

        webView = (WebView)findViewById(R.id.belranix_browser_webview);
        webView.getSettings().setJavaScriptEnabled(true);

        // onPageStarted hides the WebView and shows the progress view, and onPageFinished reverses
        // this, so content appears only once a page finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressView.setVisibility(View.VISIBLE);
                view.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressView.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }

            // Returning true stops the WebView from loading the URL by itself. Links that are not
            // deep links are loaded explicitly in the same view, so navigation stays inside the
            // activity.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if(!Browser.handleDeepLink(BrowserActivity.this, url)){
                    view.loadUrl(url);
                }

                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        });


        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }

    public void loadCurrentUrl() {

        String url = getCurrentUrl();
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up events with key code 84 are consumed here and never reach the superclass.
        if (keyCode == 84) {
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        // The banner feature is updated before the superclass resume runs.
        BannerAdFeature.get(this).updateFeature(this,
                R.id.belranix_browser_webview,  -1);
        super.onResume();
    }


    /**
     * Returns true from both branches; the superclass navigation runs only when the WebView has no
     * page to go back to.
     */
    @Override
    public boolean navigateBack() {
        // go back in the web view history when possible
        if (webView.canGoBack()){
            webView.goBack();
        } else {
            super.navigateBack();
        }

        return true;
    }

    private String getCurrentUrl(){
        return currentUrl;
    }

    @Override
    public void initExtensions() {
        super.initExtensions();
        extensions
                .add(BannerAdFeature.create(this, UserService.getCurrentUser(), -1));
    }


    /**
     * Null and empty input are both stored as an empty string, so currentUrl is never null.
     */
    private void setCurrentUrl(String currentUrl){
        if(StringUtils.isNullOrEmpty(currentUrl)){
            this.currentUrl = "";
        }
        else{
            this.currentUrl = currentUrl;
        }
    }
}
