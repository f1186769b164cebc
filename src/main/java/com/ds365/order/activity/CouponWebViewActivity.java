/*
 * Shows a coupon web page inside a WebView. The address comes from the launching Intent's "url"
 * extra, and the first load is a POST that carries the current user id. initView wires the header
 * buttons, reads the address, then configures the view and starts the load, so the address must be
 * read before initPostData runs. A WebViewClient keeps later navigation inside the same view,
 * shows a progress dialog while each page loads and copies a shortened page title into the header.
 * The back button walks the WebView history before tearing the view down, and the coupon button
 * opens the user's coupon list only when a user id is set.
 */
package com.ds365.order.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.discount_coupon.activity.MyDiscount_coupon;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;

import org.apache.http.util.EncodingUtils;

/**
 * 描    述：优惠劵——webview
 */
public class CouponWebViewActivity extends BaseActivity implements View.OnClickListener {

    private TextView head_gobackTV;
    private TextView my_coupon_text;
    private TextView webTitle;
    private WebView webview;
    /**
     * Set by getinitUrl from the "url" extra; it stays null when the extra is absent, and in that
     * case only a toast is shown before initPostData runs.
     */
    private String url;

    @Override
    protected void initCreate() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.webview_activity);
        super.onCreate(savedInstanceState);
    }

    /**
     * Activity.onTouchEvent only receives touches that no view consumed, so tapping an empty area
     * hides the soft keyboard of whichever view has focus.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    private void getinitUrl() {
        url = getIntent().getStringExtra("url");
        if (url == null) {
            PromptManager.showMyToast(this, "网络连接繁忙,请稍后再试！！！");
        }
    }

    @Override
    protected void initView() {
        webTitle = (TextView) findViewById(R.id.web_title);
        my_coupon_text = (TextView) findViewById(R.id.my_coupon_text);
        webview = (WebView) findViewById(R.id.content_webview);
        head_gobackTV = (TextView) findViewById(R.id.head_gobackTV);
        my_coupon_text.setVisibility(View.VISIBLE);
        initSetListener();
        // Must come before initPostData, which posts to the url field this call fills in.
        getinitUrl();
        initPostData();
        MyApplication.addActivity(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void refreshData() {
        
    }

    private void initPostData() {
        // Clears the cache with its disk files before loading, so the page is fetched again.
        webview.clearCache(true);
        // Form-style body, e.g. USERID 42 gives "UserId=42"; it is sent only with the first load
        // below.
        String postData = "UserId=" + GloableParams.USERID;
        LogUtil.info("banner ==== fragment===UserId==" + GloableParams.USERID);
        WebSettings websettings = webview.getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setSupportZoom(true);
        String user_agent = websettings.getUserAgentString();
        // Appends app markers to the WebView's default User-Agent, so every request from this view
        // carries them.
        websettings.setUserAgentString(user_agent + " Maticsoft_Shop_APP DS365APP");
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the link in this same WebView, and returning true stops the system from
                // handing it to another app; such follow-up loads are plain GETs without the post
                // body.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                PromptManager.closeProgressDialog();
                // Keeps the title text before its first space and caps it at nine characters plus
                // "..", e.g. a twelve-character title shows its first nine characters followed by
                // ".."; a title containing 网页 is replaced with the load-failure text.
                String title = view.getTitle();
                if (title != null) {
                    title = title.split(" ")[0];
                    if (title.length() > 9) {
                        title = title.substring(0, 9) + "..";
                    }
                    if (title.contains("网页")) {
                        title = "加载失败";
                    }
                    webTitle.setText(title);
                }
                PromptManager.closeProgressDialog();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Paired with the closes in onPageFinished and onReceivedError so a dialog shown
                // for each page load is dismissed again.
                PromptManager.showCommonProgressDialog(CouponWebViewActivity.this);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Also closes the dialog on a failed load, so it does not stay up after an error.
                PromptManager.closeProgressDialog();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webview.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
    }

    //我的优惠劵
    public void myCoupon(View view) {
        // A user id of zero or less means no one is logged in; the password change screen sets it
        // to -1 on logout.
        if (GloableParams.USERID <= 0) {
            PromptManager.showMyToast(this, "登录状态错误，请登录");
        } else {
            Intent intent = new Intent(this, MyDiscount_coupon.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_gobackTV:
                // Steps back through the WebView history first; only at the first page is the view
                // cleared and destroyed and the screen closed.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    webview.clearHistory();
                    webview.clearCache(true);
                    webview.destroy();
                    finish();
                }
                break;
            case R.id.my_coupon_text:
                // The View argument is not used by myCoupon, so null is passed.
                myCoupon(null);
                break;
        }
    }

    protected void initSetListener() {
        head_gobackTV.setOnClickListener(this);
        my_coupon_text.setOnClickListener(this);
    }
}
