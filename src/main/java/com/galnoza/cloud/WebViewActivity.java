/*
 * Shows a web page in a dsbridge DWebView and sends a set of login and device headers with every
 * load this code starts itself. onCreate reads the "url" and "title" extras, loads the page and
 * then configures the view through initAppView. Page scripts call JsWebApi to read login info, to
 * open a search screen, or to open another page in a new instance of this activity. A search
 * result comes back through onActivityResult, which writes "keyword" and "code" into the url field
 * and reloads. Links followed inside the page never update that field, so search parameters are
 * merged into the address this activity was started with or last rewrote.
 */
package com.galnoza.cloud;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.galnoza.cloud.utils.Constant;
import com.galnoza.cloud.utils.LoginUtils;
import com.galnoza.cloud.widget.CommonPageHeader;
import com.galnoza.framework.common.AppUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

public class WebViewActivity extends BaseActivity {

    /**
     * Bridge-enabled view: it exposes JsWebApi to page scripts and lets the header call handlers
     * that the page registers, by name.
     */
    private DWebView appView;
    /**
     * Set from the intent in onCreate and rewritten only by onActivityResult; in-page navigation
     * leaves it unchanged.
     */
    private String url;
    private CommonPageHeader header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        appView = findViewById(R.id.web_view);
        header = findViewById(R.id.header);
        // The header's right button closes this page.
        header.setRightOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The loading indicator stays up until onPageFinished or the delayed runnable in
        // onActivityResult hides it.
        showLoading();

        String title = getIntent().getStringExtra("title");
        // A missing or empty title gives a blank header; onReceivedTitle later replaces it with
        // the page's own title.
        if (TextUtils.isEmpty(title)) {
            header.setTitle("");
        } else {
            header.setTitle(title);
        }
        // Tapping anywhere on the header asks the page's JavaScript handler "goToTop" to run; its
        // return value is ignored because onValue is empty.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appView.callHandler("goToTop", new Object[]{}, new OnReturnValue<String>() {
                    //返回值在onValue回调
                    @Override
                    public void onValue(String retValue) {
                    }
                });
            }
        });
        url = getIntent().getStringExtra("url");
        // The extra headers go only with the main request of this load, not with the subresources
        // the page fetches.
        appView.loadUrl(url, getHeader());
        initAppView();
        showLoading();
    }

    /**
     * Builds a new map on each call, so the token and user code reflect the login state at the
     * moment of each load; "app-terminal" is always "1" and "phone-model" is the device brand.
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("auth-token", LoginUtils.Companion.getToken());
        headers.put("cloud-token", LoginUtils.Companion.getAppUserCode());
        headers.put("app-terminal", "1");
        headers.put("ip-address", AppUtil.getLocalIpAddress());
        headers.put("device-token", Constant.Device_Token);
        headers.put("app-version", AppUtil.getVersionName(MyApp.getMyApplicationContext()));
        headers.put("phone-model", Build.BRAND);
        return headers;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        try {
            showLoading();
            // URLEncoder turns spaces into "+" and "/" into "%2F"; the replaceAll puts the slashes
            // back, so "a/b c" becomes "a/b+c".
            String keyword = URLEncoder.encode(data.getStringExtra("keyword"), "utf-8").replaceAll("%2F", "/");
            String code = URLEncoder.encode(data.getStringExtra("code"), "utf-8").replaceAll("%2F", "/");

            if (resultCode == Activity.RESULT_OK) {
                // matches() must cover the whole string, so the surrounding .* find "?keyword=" or
                // "&keyword=" anywhere; "page" becomes "page?keyword=x" and "page?t=1" becomes
                // "page?t=1&keyword=x".
                if (!url.matches(".*[?&]keyword=.*")) {
                    if (url.contains("?")) {
                        url = url + "&keyword=" + keyword;
                    } else {
                        url = url + "?keyword=" + keyword;
                    }
                } else {
                    // The value is replaced in place, so the parameters after it stay.
                    url = url.replaceAll("([?&]keyword=)[^&]*", "$1" + keyword);
                }
                // Runs after the keyword step, so an address without a query ends as
                // "page?keyword=x&code=y".
                if (!url.matches(".*[?&]code=.*")) {
                    if (url.contains("?")) {
                        url = url + "&code=" + code;
                    } else {
                        url = url + "?code=" + code;
                    }
                } else {
                    url = url.replaceAll("([?&]code=)[^&]*", "$1" + code);
                }
                // Reloads the merged address with freshly built headers.
                appView.loadUrl(url, getHeader());
            }
            // Hides the indicator after 2000 ms whether or not onPageFinished has fired yet.
            appView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            }, 2000);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public class JsWebApi {
        @JavascriptInterface
        public String getUserInfo(Object msg) {
            return new Gson().toJson(LoginUtils.Companion.getLoginInfo());
        }

        @JavascriptInterface
        public void goToLogin(Object msg) {
            // Hands over to the application object; the script gets no return value.
            MyApp.getInstance().removeAllActivityExLogin();
        }

        @JavascriptInterface
        public String goToSearch(Object msg) {
            try {
                // msg must be a JSON string with a "type" key; if the key is missing, getString
                // throws JSONException, it is caught below and no search opens.
                String json = (String) msg;
                JSONObject jsonObject = new JSONObject(json);
                String type = jsonObject.getString("type");
                String keyword = "";
                // This checks the raw JSON text for the substring, not for the key.
                if (json.contains("keyword")) {
                    keyword = jsonObject.getString("keyword");
                }
                if (!TextUtils.isEmpty(keyword)) {
                    // Decoding turns "%20" and "+" into spaces; a literal "+" left after decoding
                    // came from "%2B" and becomes "%20", so "a%2Bb" ends as "a%20b".
                    keyword = URLDecoder.decode(keyword, "utf-8").replaceAll("\\+", "%20");
                }
                // Also runs on an empty keyword and turns any remaining "%2F" back into "/".
                keyword = keyword.replaceAll("%2F", "/");
                Intent intent = new Intent(WebViewActivity.this, SearchActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("keyword", keyword);
                // The result arrives in onActivityResult with request code 0.
                startActivityForResult(intent, 0);
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Login info is returned even when parsing failed and no search screen opened.
            return new Gson().toJson(LoginUtils.Companion.getLoginInfo());
        }

        @JavascriptInterface
        public String goToWebView(Object msg) {
            try {
                String json = (String) msg;
                JSONObject jsonObject = new JSONObject(json);
                // "url" is required; without it the exception is caught and nothing opens.
                String url = jsonObject.getString("url");
                String title = "";
                if (json.contains("title")) {
                    title = jsonObject.getString("title");
                }
                // A new instance of this activity opens on top with its own header, so going back
                // returns to this page.
                Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new Gson().toJson(LoginUtils.Companion.getLoginInfo());
        }

        @JavascriptInterface
        public String changeTitle(Object msg) {
            // Ignores msg and returns an empty string; the header title comes from onReceivedTitle
            // instead.
            return "";
        }
    }

    /**
     * Runs after the first loadUrl in onCreate and sets up the bridge object, settings, cache
     * paths and both clients.
     */
    private void initAppView() {
        // Registered once, before the page's scripts run.
        appView.addJavascriptObject(new JsWebApi(), null);
        // Removing a name that was never registered has no effect.
        appView.removeJavascriptInterface("searchBoxJavaBridge_");
        appView.removeJavascriptInterface("accessibilityTraversal");
        appView.removeJavascriptInterface("accessibility");
        appView.requestFocusFromTouch();
        // 禁用越界滚动效果
        appView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // 页面设置
        WebSettings webSettings = appView.getSettings();
        // Compatibility mode lets an https page load some http content, such as images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        // Cached copies are used even when expired; the network is used only when nothing is
        // cached, so pages can show stale content.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true); // 开启 database storage API 功能

        // 文件访问及跨域处理
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setGeolocationEnabled(true);
        webSettings.setLoadsImagesAutomatically(true); // 自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8"); // 设置编码格式
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 优先级
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // From KITKAT on, NARROW_COLUMNS is tried and SINGLE_COLUMN is used if that setter throws;
        // older devices use NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 字体
            webSettings.setTextSize(WebSettings.TextSize.NORMAL);
            try {
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            } catch (Exception e) {
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            }
        } else {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // A "webcache" folder in the app's private files directory, shared by the database and
        // AppCache storage.
        String cacheDirPath = getFilesDir().getAbsolutePath() + "/webcache";
        webSettings.setDatabasePath(cacheDirPath); //数据库缓存路径
        webSettings.setAppCachePath(cacheDirPath); //H5(APP Cache)缓存文件路径
        webSettings.setAppCacheEnabled(true); //开启H5(APP Cache)

        // 客户端回调处理
        appView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // tel: links go to the system through ACTION_VIEW; any other address is reloaded
                // in this view with getHeader, so followed links carry the headers too, and
                // returning true stops the view from loading the address itself.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                webView.loadUrl(url, getHeader());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                Uri url = request.getUrl();
                if (url.toString().startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
                    startActivity(intent);
                    return true;
                }
                webView.loadUrl(url.toString(), getHeader());
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // A certificate error cancels the load without any prompt, so the page is not
                // shown.
                sslErrorHandler.cancel();
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                hideLoading();
            }
        });

        // 客户端JS回调
        appView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Replaces the title from the intent once the page reports its own.
                header.setTitle(title);
            }
        });
    }

}
