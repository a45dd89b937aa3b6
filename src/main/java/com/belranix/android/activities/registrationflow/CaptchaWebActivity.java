/*
 * Shows a captcha page in a WebView and turns the server's answer into a login or registration
 * outcome. The start methods store the LoginParams in SoapCalls and launch this activity for a
 * result, and onCreate reads those params back. It then loads the captcha URL built from the
 * session id. When the page navigates to a URL containing "/result", CaptchaResultTask fetches
 * that URL off the UI thread, wraps the body in a SOAP envelope, parses it, and passes it to
 * LoginManager. The outcome is stored in SoapCalls, and the activity either finishes with
 * RESULT_OK or reloads the captcha.
 */
package com.belranix.android.activities.registrationflow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belranix.android.connector.jsoncalls.LoginRestCalls;
import com.belranix.android.utils.GooglePlusSignInHelper;
import com.belranix.android.utils.login.LoginManager;
import com.branovan.android.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;

import unnamed.ActivityTaskHost;
import unnamed.AppConfig;
import unnamed.BaseActivity;
import unnamed.FeatureActivity;
import unnamed.CancelableTask;
import unnamed.LoginOutcome;
import unnamed.LoginParams;
import unnamed.DebugLog;
import unnamed.SoapCalls;

public class CaptchaWebActivity extends FeatureActivity{
    /**
     * RELOAD_PAGE sends the WebView back to captchaUrl. SUCCESS finishes the activity with
     * RESULT_OK.
     */
    enum CaptchaResult{RELOAD_PAGE,SUCCESS};
    private WebView webView;
    /**
     * These are intent extra keys shared by the start methods and onCreate. Only
     * startWithGooglePlusData writes plusData and callResult, and they reach the caller again
     * through the extras copied in onResult.
     */
    public static String isCreationExtra = "isCreation";
    public static String plusDataExtra = "plusData";
    public static String callResultExtra = "callResult";
    public static String sessionIdExtra = "sessionId";
    private String captchaUrl = null; 
    private ProgressBar progressBar = null;
    /**
     * Set from isCreationExtra. It decides whether the fetched result goes to the registration
     * handler or the login handler.
     */
    private boolean isUserCreation = false;
    /**
     * Read from SoapCalls in onCreate. When it is null, a parsed result still counts as SUCCESS,
     * but no outcome is computed or stored.
     */
    LoginParams session;
    
    @Override
    protected void onPause(){
        super.onPause();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard that onPageFinished forces open after each page load.
        imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
    }
    
    /**
     * Used for the first load and again by onResult whenever a fetch ends in RELOAD_PAGE.
     */
    private void loadCaptcha(){
        webView.loadUrl(captchaUrl);
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        String sessionId = getIntent().getStringExtra(sessionIdExtra);
        // For example, sid "abc" gives AppConfig.serverBaseUrl + "/support/captchaMobile/?sid=abc". A
        // missing extra is appended as the text "null".
        captchaUrl = AppConfig.serverBaseUrl+"/support/captchaMobile/?sid=";
        captchaUrl+=sessionId;
        
        isUserCreation = getIntent().getBooleanExtra(isCreationExtra, false);
        
        setContentView(R.layout.captcha_web_view);
        progressBar = (ProgressBar)findViewById(R.id.captchaProgress);
        
        webView = (WebView)findViewById(R.id.captchaWebView);
        webView.setWebViewClient(new CaptchaWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.requestFocus(View.FOCUS_DOWN);
        
        try {
            // setLoadWithOverviewMode is looked up by reflection at run time, so this code still
            // runs when WebSettings lacks it. The other reflection failures are only printed.
            Method m = webView.getSettings().getClass().getMethod("setLoadWithOverviewMode", boolean.class);
            m.invoke(webView.getSettings(), true);
        }//the method may be missing on this WebSettings; then the option is simply not set
        catch (NoSuchMethodException e){}
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        
        webView.getSettings().setUseWideViewPort(true);        
        
        // The LoginParams travel through this static handoff rather than the intent, so start()
        // must have stored them with setCaptchaLoginParams before launch.
        session = SoapCalls.getCaptchaLoginParams();
        
        // The page loads last so the client and settings above apply to it.
        loadCaptcha();
    }
    
    /**
     * This is the login variant, equivalent to passing isUserCreation false.
     */
    public static void start(BaseActivity activity, LoginParams session, String captchaSessionId){
        start(activity, session, captchaSessionId, false);
    }
    
    public static void start(BaseActivity activity, LoginParams session, String captchaSessionId, boolean isUserCreation){
        DebugLog.logVerbose("skoutcaptcha","starting activity for result");
        // Stored before the intent is sent, so the new instance's onCreate can read it.
        SoapCalls.setCaptchaLoginParams(session);
        Intent i = new Intent(activity,CaptchaWebActivity.class);
        i.putExtra(CaptchaWebActivity.isCreationExtra, isUserCreation);
        i.putExtra(CaptchaWebActivity.sessionIdExtra, captchaSessionId);
        // The caller receives the result under this request code. On RESULT_OK the intent carries
        // the same extras put here.
        activity.launchForResult(i, 21521);
    }
    
    /**
     * Takes the session id from callResult and leaves the SoapCalls login params untouched.
     * onCreate therefore reads whatever params were stored last.
     */
    public static void startWithGooglePlusData(BaseActivity activity, LoginRestCalls.CallResult callResult, GooglePlusSignInHelper.GooglePlusData plusData, boolean isUserCreation){
        Intent i = new Intent(activity,CaptchaWebActivity.class);
        i.putExtra(CaptchaWebActivity.isCreationExtra, isUserCreation);
        i.putExtra(CaptchaWebActivity.sessionIdExtra, callResult.sessionId);
        i.putExtra(CaptchaWebActivity.plusDataExtra, plusData);
        i.putExtra(CaptchaWebActivity.callResultExtra, callResult);
        activity.launchForResult(i, 21521);
    }
    
    /**
     * The task receives the result URL as its only parameter. doInBackground forwards to
     * fetchResult, and onResultDelivered forwards to onResult.
     */
    class CaptchaResultTask extends CancelableTask<String, Void, CaptchaResult>{
        public CaptchaResultTask(ActivityTaskHost taskHost) {
            super(taskHost);
        }
        
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }
        
        
        /**
         * The result starts as RELOAD_PAGE. A non-200 status or an I/O error leaves sb null, which
         * clears the stored outcome and returns RELOAD_PAGE. A 200 response whose body fails to
         * parse also returns RELOAD_PAGE but keeps the previous outcome. Any parsed object yields
         * SUCCESS.
         */
        protected CaptchaResult fetchResult(String... urls) { 
            CaptchaResult result = CaptchaResult.RELOAD_PAGE;
            DebugLog.logVerbose("skoutcaptcha","trying to get the login result!");
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(urls[0]);
            String sb = null;
            try {
                HttpResponse ex = client.execute(get);
                StatusLine status = ex.getStatusLine();
                // For any other status, the entity content is closed and an IOException is thrown.
                // The catch below handles it and sb stays null.
                if(status.getStatusCode() == 200) {
                    HttpEntity entity = ex.getEntity();
                    ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                    entity.writeTo(ostream);
                    ostream.close();
                    sb = ostream.toString();
                    DebugLog.logDebug("skoutcaptcha","response: "+sb);
                } else {
                    ex.getEntity().getContent().close();
                    throw new IOException(status.getReasonPhrase());
                }
            } 
            catch (ClientProtocolException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                // A new client is created on every call, so its connections are shut down on every
                // path, including failures.
                client.getConnectionManager().shutdown();
            }
        
            if(sb != null){
                // The raw response body is used as the SOAP Body content and wrapped in a SOAP 1.1
                // envelope so ksoap2 can parse it.
                sb = "<?xml version='1.0' encoding='utf-8'?><soapenv:Envelope xmlns:ns=\"http://server.wichro.com\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"+sb+"</soapenv:Body></soapenv:Envelope>";
            }
            LoginOutcome results = null;
            if(sb!=null){
                SoapObject so = parseSoap(sb);
                if(so != null){
                    // When the body holds a "return" property, the handlers receive that inner
                    // object instead of the wrapper.
                    if(so.hasProperty("return")){
                        so = (SoapObject)so.getProperty("return");
                    }
                    if(session!= null){
                        DebugLog.logVerbose("skoutcaptcha","is user creation:"+isUserCreation);
                        // The registration path and the login path take different argument orders
                        // and flags, which are passed as they stand.
                        if(isUserCreation){
                            results = LoginManager.handleRegisterSoapResult(session, so, false);
                        }else{
                            results = LoginManager.handleSoapResponse(CaptchaWebActivity.this, so, session, true);
                        }
                        if(results!=null && results.getResults()!=null){
                            DebugLog.logVerbose("skoutcaptcha","set captcha login result: "+results.getResults().name());
                        }
                        // Stored even when the handler returned null, replacing any earlier
                        // outcome.
                        SoapCalls.setCaptchaLoginOutcome(results);
                    }
                    // SUCCESS depends only on parsing. It holds even when session is null or the
                    // handler gave no outcome.
                    result = CaptchaResult.SUCCESS;
                }else{
                    DebugLog.logVerbose("skoutcaptcha","so is null");
                }
            }else{
                DebugLog.logVerbose("skoutcaptcha","could not parse!");
                // Clears any earlier outcome, so a failed fetch leaves none stored.
                SoapCalls.setCaptchaLoginOutcome((LoginOutcome)null);
            }
            return result;
        }
        
        
        protected void onResult(CaptchaResult result) {
            // This class overrides onResultDelivered to call onResult, so calling super here runs
            // the base class's delivery handling.
            super.onResultDelivered(result);
            progressBar.setVisibility(View.INVISIBLE);
           if(CaptchaResult.RELOAD_PAGE.equals(result)){
               loadCaptcha();
           }else if(CaptchaResult.SUCCESS.equals(result)){
               DebugLog.logVerbose("skoutcaptcha", "returning activity RESULT_OK");
               Intent i = new Intent();
               //hand the original extras back to the caller
               if(getIntent()!=null && getIntent().getExtras() != null) i.putExtras(getIntent().getExtras());
               setResult(RESULT_OK, i);
               finish();
           }
        }
        
        /**
         * Any exception while decoding or parsing returns null, which fetchResult treats as
         * RELOAD_PAGE.
         */
        private SoapObject parseSoap(String sb) {
            
            SoapObject soap = null;
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
            try {
                DebugLog.logVerbose("skoutcaptcha","going to parse");
                // now, turn it to the stream
                 byte [] byteArray = sb.getBytes("UTF-8");
                 ByteArrayInputStream fput = new ByteArrayInputStream (byteArray);
                 XmlPullParser parser = Xml.newPullParser();
                 parser.setInput(fput, "UTF-8");
                 // The envelope's parsed Body content becomes bodyIn, which is cast to SoapObject
                 // below.
                 envelope.parse(parser);
                 soap = (SoapObject)envelope.bodyIn;
                 DebugLog.logVerbose("skoutcaptcha","parsing success: login result soap object!");
            } catch (Exception e) {
                DebugLog.logBelranixError("skoutcaptcha","could not parse: "+e.getMessage());
                e.printStackTrace();
                soap = null;
            }
            return soap;
        }
        
        @Override
        protected CaptchaResult doInBackground(String... params) {
            return fetchResult(params);
        }

        @Override
        protected void onResultDelivered(CaptchaResult result) {
            onResult(result);
        }
        
    }


    class CaptchaWebViewClient extends WebViewClient{
        /**
         * Set when shouldOverrideUrlLoading starts a task, so onPageStarted skips starting a
         * second one. Nothing resets it, so after the first override only shouldOverrideUrlLoading
         * starts tasks.
         */
        private boolean resultHandled = false;

        private CaptchaWebViewClient() {}

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;
        
            DebugLog.logDebug("skoutcaptcha","Should overload url: "+url);
            if(url.contains("/result")){
                resultHandled = true;
                new CaptchaWebActivity.CaptchaResultTask(CaptchaWebActivity.this).execute(new String[]{url});
            }else{
                result = super.shouldOverrideUrlLoading(view, url);
            }
            
            return result;
        }
        
        @Override
        public void onLoadResource(WebView view, String url) {
            DebugLog.logDebug("skoutcaptcha","Loading resource: "+url);
            super.onLoadResource(view, url);
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Forces the soft keyboard open after every finished page load. onPause hides it
            // again.
            imm.toggleSoftInputFromWindow(webView.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            DebugLog.logDebug("skoutcaptcha","Page started: "+url);
            // Starts the fetch for result URLs that reach the page-start stage when no earlier
            // override has handled one.
            if(url.contains("/result") && !resultHandled){
                new CaptchaWebActivity.CaptchaResultTask(CaptchaWebActivity.this).execute(new String[]{url});
            }else{
                super.onPageStarted(view, url, favicon);
            }
        }
    }
}
