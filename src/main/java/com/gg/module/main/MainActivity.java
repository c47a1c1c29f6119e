/*
 * Hosts a web app in a WebView under a splash image and title bar, and bridges its script to
 * native code. onCreate wires the title bar's left area to back navigation and calls onInit, which
 * sets up the settings, a chrome client for title, progress, fullscreen views and image picking,
 * and a view client for outside links, SSL and load errors. The splash fades after 3 seconds or at
 * 100% progress, whichever comes first. A network-access-denied error shows about:blank, marks
 * history for clearing and retries the start page 5 seconds later through mHandler.
 */
package com.gg.module.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.gg.MyApplication;
import com.gg.core.base.BaseActivity;
import com.gg.core.imagepicker.model.Image;
import com.gg.core.imagepicker.ui.ImagePickerDialogFragment;
import com.gg.ec.android.R;
import com.gg.ec.android.databinding.ActivityMainBinding;
import com.gg.module.common.util.UniversalToastUtil;
import com.google.gson.Gson;
import com.image.fresco.FrescoUtil;
import com.lib.util.FileUtil;
import com.qbw.bar.SystemBar;
import com.qbw.customview.titlebar.TitleBar;
import com.qbw.l.L;

import java.io.File;
import java.util.List;

public class MainActivity extends BaseActivity<ActivityMainBinding> implements TitleBar.Listener {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private TitleBar mTitleBar;
    /**
     * Fullscreen view the page asked to show, such as a video; non-null while it is on screen, and
     * any second request is refused until it is hidden.
     */
    private View mCustomView;
    /**
     * Callback that must be told when the custom view goes away.
     */
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private ImageView mSplashBg;

    private boolean mCalledJsIsApp;
    /**
     * Set by checkWebviewError so that the next finished page, the about:blank placeholder, wipes
     * the back history.
     */
    private boolean mNeedClearHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemBar.setColor(this, true, R.color.theme_color, true);
        mWebView = findViewById(R.id.wv);
        mProgressBar = findViewById(R.id.pb);
        mSplashBg = findViewById(R.id.iv_splash);
        mTitleBar = findViewById(com.lib.util.R.id.title);
        // This listener, not the activity's own empty overrides, receives title bar clicks; the
        // left area behaves like the back key.
        mTitleBar.setListener(new TitleBar.Listener() {
            @Override
            public void onLeftAreaClick() {
                onBackPressed();
            }

            @Override
            public void onCenterAreaClick() {

            }

            @Override
            public void onRightAreaClick() {

            }
        });

        // Settings, clients and the script bridge must be in place before the first load starts.
        onInit();
        // After recreation the WebView state comes back in onRestoreInstanceState instead, and no
        // splash timer is set, so only 100% progress fades the splash.
        if (savedInstanceState == null) {
            loadUrl();
            mSplashRunnable = () -> startGoneAnim();
            // Fades the splash after 3000 ms even if the page is still loading; onDestroy cancels
            // this if the activity goes first.
            mSplashBg.postDelayed(mSplashRunnable, 3000);
        }
    }

    private void loadUrl() {
        mWebView.loadUrl("https://webapp.example/index.html");
    }

    /**
     * Runs from both the timer and the 100% progress callback; animate() starts by itself on the
     * next frame, and a repeat call only replays the fade on an already hidden view.
     */
    private void startGoneAnim() {
        mSplashBg.animate().alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mSplashBg.setVisibility(View.GONE);
                    }
                })
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(1000);
    }

    /**
     * Kept so onDestroy can cancel it; stays null when the activity was restored from saved state.
     */
    private Runnable mSplashRunnable;
    private Handler mHandler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mWebView != null) {
            // Saves the back/forward list so onRestoreInstanceState can rebuild the page after
            // recreation.
            mWebView.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mWebView != null) {
            mWebView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's history; only when none is left does the activity handle
        // it, which normally finishes it.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLeftAreaClick() {
    }

    @Override
    public void onCenterAreaClick() {

    }

    @Override
    public void onRightAreaClick() {
    }

    protected void onInit() {
        WebView webView = mWebView;
        WebSettings settings = webView.getSettings();
        // Together with overview mode, the page is laid out at its declared viewport width and
        // zoomed out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(getExternalCacheDir().getAbsolutePath());
        // 128 * 1024 * 1024 = 134,217,728 bytes, so 128 MiB of application cache.
        settings.setAppCacheMaxSize(128 * 1024 * 1024);
        settings.setAppCacheEnabled(true);

        // Below KitKat images are held back so text shows first; onPageFinished switches them on
        // again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load http resources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Overridden at the end of onInit, where debugging follows the app's debuggable flag.
        WebView.setWebContentsDebuggingEnabled(false);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page's title becomes the title bar text.
                mTitleBar.setTitle(title);
            }


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                L.GL.d("url:%s,progress:%d", view.getUrl(), newProgress);
                // At 100 the bar hides and the splash fades at once, even if the 3-second timer
                // has not fired.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                    startGoneAnim();
                } else {
                    // Only http and https pages make the bar visible, so loading about:blank
                    // updates progress without showing it.
                    if (view.getUrl().startsWith("http")) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Answering the callback at once tells the WebView the new view was not shown.
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                mCustomView = view;
                mCustomView.setVisibility(View.VISIBLE);
                mCustomViewCallback = callback;
                // Added straight to the window manager above the activity; default
                // WindowManager.LayoutParams match the parent in both directions.
                getWindow().getWindowManager().addView(mCustomView, new WindowManager.LayoutParams());
                // Sensor orientation lets the view rotate; onConfigurationChanged then adds or
                // drops the fullscreen flag.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }

            @Override
            public void onHideCustomView() {
                if (mCustomView == null) {
                    return;
                }
                mCustomView.setVisibility(View.GONE);
                getWindow().getWindowManager().removeView(mCustomView);
                mCustomView = null;
                // An exception from the callback is ignored so the orientation is still reset
                // below.
                try {
                    mCustomViewCallback.onCustomViewHidden();
                } catch (Exception e) {
                }
                // Leaving the custom view locks the screen back to portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCb, WebChromeClient.FileChooserParams fileChooserParams) {
                if (fileChooserParams != null) {
                    String[] acceptTypes = fileChooserParams.getAcceptTypes();
                    for (String acceptType : acceptTypes) {
                    }
                }

                // Every chooser request opens the image picker, whatever types the page accepts.
                ImagePickerDialogFragment fragment = ImagePickerDialogFragment.createInstance(1,
                        false, -1, -1, -1, -1, false,
                        1024 * 1024 * 2, null);

                fragment.setListener(new ImagePickerDialogFragment.WithCancelListener() {
                    @Override
                    public void onCancelPickImageForAnyReason() {
                        // Answering null reports that nothing was picked, closing this chooser
                        // request.
                        filePathCb.onReceiveValue(null);
                    }

                    @Override
                    public void onPickImagesSuccess(List<Image> images) {
                        try {
                            int count = images == null ? 0 : images.size();
                            // With an empty list, or if building a Uri throws, filePathCb is not
                            // answered.
                            if (count > 0) {
                                Uri[] uris = new Uri[count];
                                // From Android Q the picked image already carries a path string
                                // parsed as a Uri; below it the file path becomes a content Uri
                                // through FileProvider.
                                boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
                                for (int i = 0; i < count; i++) {
                                    Image img = images.get(i);
                                    if (isAndroidQ) {
                                        uris[i] = Uri.parse(img.getAndroidQPath());
                                    } else {
                                        uris[i] = FileProvider.getUriForFile(MainActivity.this, "gogo.dreammall.app", new File(img.getPath()));
                                    }
                                }
                                filePathCb.onReceiveValue(uris);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                fragment.show(getSupportFragmentManager(), "picker");
                // True tells the WebView this app handles the chooser and will answer filePathCb.
                return true;
            }

        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

                // Either button, or dismissing the dialog, cancels the request, so a page with an
                // SSL error is not loaded.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                builder.setPositiveButton(R.string.on_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton(R.string.on_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.GL.i("url:%s", url);
                // http and https stay in the WebView; any other scheme, for example tel:, is
                // stopped and offered to other apps.
                if (url.startsWith("http")) {
                    return false;
                } else {
                    view.stopLoading();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // The browsable category with null component and selector limits the
                        // intent to activities that accept links from a browser, so the page
                        // cannot pick a specific component.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Reached when starting the activity throws, such as when no app handles
                        // the scheme.
                        UniversalToastUtil.showFailedIconToast(MyApplication.getInstance().getMatchString(getResources(), R.string.uninstall_whatsapp));

                    }
                }
                // Returning true keeps the WebView from loading the URL itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                L.GL.d("%s", url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                L.GL.d("%s", url);
                final WebSettings settings = webView.getSettings();
                // Turns images on for pre-KitKat devices once the text has loaded.
                if (!settings.getLoadsImagesAutomatically()) {
                    settings.setLoadsImagesAutomatically(true);
                }
                // Trace: an access-denied error loads about:blank with mNeedClearHistory set; that
                // blank page finishes, history is cleared and mLastPageBlankUrl becomes true; the
                // retry then finishes the start page, which is not blank after a blank one, so
                // history is cleared again and Back cannot return to the placeholder.
                boolean isBlankUrl = BLANKURL.equals(url);
                if (mNeedClearHistory || (!isBlankUrl && mLastPageBlankUrl)) {
                    mNeedClearHistory = false;
                    webView.clearHistory();
                }
                mLastPageBlankUrl = isBlankUrl;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, final WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The super call above forwards main-frame errors to the older overload, so the
                // API-level checks here and there keep each error handled once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    L.GL.e("错误吗：%d,%s", error.getErrorCode(), error.getDescription());
                    checkWebviewError(error.getDescription().toString());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, final String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    L.GL.e("错误吗：%d, %s", errorCode, description);
                    checkWebviewError(description);
                }
            }

        });

        // 设置调试模式
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Script in the page reaches JsToAndroid as the global object android; only its
        // @JavascriptInterface methods are callable.
        webView.addJavascriptInterface(new JsToAndroid(), "android");
    }

    /**
     * Placeholder page loaded after a network error, compared with each finished URL.
     */
    private final String BLANKURL = "about:blank";
    /**
     * True when the last finished page was the placeholder.
     */
    private boolean mLastPageBlankUrl = false;

    /**
     * Only the network-access-denied error starts recovery; other errors are just logged by the
     * callers.
     */
    private void checkWebviewError(final String description) {
        if (!TextUtils.isEmpty(description) && description.contains("ERR_NETWORK_ACCESS_DENIED")) {
            mNeedClearHistory = true;
            mWebView.loadUrl(BLANKURL);
            UniversalToastUtil.showFailedIconToast(getString(R.string.check_network_switch));
            // Removing before posting keeps a single pending retry, so repeated errors restart the
            // 5000 ms wait rather than queue several loads.
            mHandler.removeCallbacks(mRunnLoadUrl);
            mHandler.postDelayed(mRunnLoadUrl, 5000);
        }
    }

    private Runnable mRunnLoadUrl = new Runnable() {
        @Override
        public void run() {
            loadUrl();

        }
    };


    /**
     * 判断应用是否安装
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape goes fullscreen and portrait leaves it; each case clears the opposite flag
        // first so both are never set together.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (getWindow() != null) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (getWindow() != null) {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timers are cancelled before the WebView is destroyed so no delayed load runs on a
        // destroyed view.
        mSplashBg.removeCallbacks(mSplashRunnable);
        mHandler.removeCallbacksAndMessages(null);
        mWebView.destroy();
    }

    /**
     * Its methods are called by the WebView on a background thread, not the main thread.
     */
    public class JsToAndroid {

        @JavascriptInterface
        public void callApp(final String json) {
            L.GL.logI(json);
            try {

                JsAndroid jsAndroid = new Gson().fromJson(json, JsAndroid.class);
                int code = jsAndroid.getCode();
                if (code == 1001) {
                    String img = jsAndroid.getData().getImg();
                    UniversalToastUtil.showToast(getStringResource(R.string.saveing_to_gallery));
                    FrescoUtil.getBitmapFromUrl(img, 0, 0, new FrescoUtil.BitmapListener() {
                        @Override
                        public void onGetBitmapSuccess(String url, Bitmap bmp) {
                            // Saved as a PNG named with the current millisecond time plus .png,
                            // while the MIME type comes from the source URL's extension.
                            if (FileUtil.addBitmapToAlbumPicture(MainActivity.this, bmp, "PhotoAlbum",
                                    System.currentTimeMillis() + ".png",
                                    FileUtil.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)),
                                    Bitmap.CompressFormat.PNG)) {
                                UniversalToastUtil.showRightIconToast(getString(R.string.saved_gallery));
                            } else {
                                UniversalToastUtil.showFailedIconToast(getString(R.string.saved_gallery_failed));
                            }
                        }

                        @Override
                        public void onGetBitmapFailed(String url) {
                            L.GL.w("get url[%s] failed!!!", url);
                            UniversalToastUtil.showFailedIconToast(getString(R.string.saved_gallery_failed));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                L.GL.e(e);

            }

        }

        @JavascriptInterface
        public int getIsApp() {
            L.GL.i("h5 call getIsApp");
            return 1;
        }
    }

}
