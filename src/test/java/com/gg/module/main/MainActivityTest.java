package com.gg.module.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.gg.ec.android.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String START_URL = "https://webapp.example/index.html";

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private WebView mWebView;
    private WebViewClient mClient;
    private WebChromeClient mChrome;

    @Before
    public void setUp() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        mWebView = mActivity.findViewById(R.id.wv);
        mClient = shadowOf(mWebView).getWebViewClient();
        mChrome = shadowOf(mWebView).getWebChromeClient();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<Toast> toasts() {
        return shadowOf(mActivity.getApplication()).getShownToasts();
    }

    private void assertToast(Toast toast, int textRes, int iconRes) {
        TextView view = (TextView) toast.getView();
        assertEquals(mActivity.getString(textRes), view.getText().toString());
        assertEquals(iconRes, shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId());
    }

    private View titleArea(int index) {
        return ((ViewGroup) mActivity.findViewById(R.id.title)).getChildAt(index);
    }

    @Test
    public void startLoadsThePageUnderTheSplashThatFadesAfterThreeSeconds() {
        assertEquals(START_URL, shadowOf(mWebView).getLastLoadedUrl());
        assertEquals(mActivity.getColor(R.color.theme_color), mActivity.getWindow().getStatusBarColor());
        View splash = mActivity.findViewById(R.id.iv_splash);
        idle(2900);
        assertEquals(View.VISIBLE, splash.getVisibility());
        idle(1200);
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void titleAndProgressFollowThePage() {
        mChrome.onReceivedTitle(mWebView, "Shop");
        assertEquals("Shop", ((TextView) titleArea(1)).getText().toString());
        ProgressBar progress = mActivity.findViewById(R.id.pb);
        mChrome.onProgressChanged(mWebView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        mChrome.onProgressChanged(mWebView, 100);
        assertEquals(View.GONE, progress.getVisibility());
        idle(1100);
        assertEquals(View.GONE, mActivity.findViewById(R.id.iv_splash).getVisibility());
        mWebView.loadUrl("about:blank");
        mChrome.onProgressChanged(mWebView, 30);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void backGoesBackInThePageElseClosesTheActivity() {
        shadowOf(mWebView).setCanGoBack(true);
        titleArea(0).performClick();
        assertEquals(1, shadowOf(mWebView).getGoBackInvocations());
        assertFalse(mActivity.isFinishing());
        shadowOf(mWebView).setCanGoBack(false);
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(mWebView).getGoBackInvocations());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void otherSchemesOpenInOtherAppsOrToastWhenNoneCan() {
        assertFalse(mClient.shouldOverrideUrlLoading(mWebView, "https://webapp.example/a"));
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, "whatsapp://send?text=hi"));
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("whatsapp://send?text=hi", intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(toasts().isEmpty());
        shadowOf(mActivity.getApplication()).checkActivities(true);
        mClient.shouldOverrideUrlLoading(mWebView, "whatsapp://send?text=hi");
        assertToast(toasts().get(0), R.string.uninstall_whatsapp, R.drawable.toast_failed);
    }

    @Test
    public void sslErrorAsksWhetherToProceed() {
        StringBuilder answers = new StringBuilder();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.append("proceed ");
            }

            @Override
            public void cancel() {
                answers.append("cancel ");
            }
        };
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE};
        int[] labels = {R.string.on_continue, R.string.on_cancel};
        for (int i = 0; i < 2; i++) {
            mClient.onReceivedSslError(mWebView, handler, null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(mActivity.getString(R.string.notification_error_ssl_cert_invalid),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertEquals(mActivity.getString(labels[i]), dialog.getButton(buttons[i]).getText().toString());
            dialog.getButton(buttons[i]).performClick();
            idle(0);
        }
        assertEquals("proceed cancel ", answers.toString());
    }

    private void receiveError(String description) {
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        mClient.onReceivedError(mWebView, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_UNKNOWN;
            }

            @Override
            public CharSequence getDescription() {
                return description;
            }
        });
    }

    @Test
    public void networkDeniedShowsABlankPageThenLoadsAgain() {
        receiveError("net::ERR_NAME_NOT_RESOLVED");
        assertEquals(START_URL, shadowOf(mWebView).getLastLoadedUrl());
        assertTrue(toasts().isEmpty());
        receiveError("net::ERR_NETWORK_ACCESS_DENIED");
        assertEquals("about:blank", shadowOf(mWebView).getLastLoadedUrl());
        assertToast(toasts().get(0), R.string.check_network_switch, R.drawable.toast_failed);
        mClient.onPageFinished(mWebView, "about:blank");
        idle(4900);
        assertEquals("about:blank", shadowOf(mWebView).getLastLoadedUrl());
        idle(200);
        assertEquals(START_URL, shadowOf(mWebView).getLastLoadedUrl());
        mClient.onPageFinished(mWebView, START_URL);
        assertTrue(shadowOf(mWebView).wasClearHistoryCalled());
    }

    /** Shows the page's file chooser and answers the picker with an image of that size, or cancels it. */
    private Uri[][] chooseFile(int size, int resultCode) throws Exception {
        Uri[][] received = {{Uri.EMPTY}};
        ValueCallback<Uri[]> callback = uris -> received[0] = uris;
        assertTrue(mChrome.onShowFileChooser(mWebView, callback, null));
        idle(0);
        Intent picker = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", picker.getType());
        File image = new File(mActivity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[size]);
        }
        shadowOf(mActivity).receiveResult(picker, resultCode, new Intent().setData(Uri.fromFile(image)));
        idle(0);
        return received;
    }

    @Test
    public void fileChooserHandsThePickedImageToThePageOrNullOnCancel() throws Exception {
        Uri[] uris = chooseFile(1000, Activity.RESULT_OK)[0];
        assertEquals(1, uris.length);
        assertEquals(Uri.fromFile(new File(mActivity.getCacheDir(), "photo.png")), uris[0]);
        assertNull(chooseFile(1000, Activity.RESULT_CANCELED)[0]);
    }

    @Test
    public void fileChooserRefusesAnImageOverTwoMegabytes() throws Exception {
        assertNotNull(chooseFile(2 * 1024 * 1024, Activity.RESULT_OK)[0]);
        assertNull(chooseFile(2 * 1024 * 1024 + 1, Activity.RESULT_OK)[0]);
    }

    @Test
    public void fullScreenVideoCoversTheWindowUntilHidden() {
        View video = new View(mActivity);
        StringBuilder hidden = new StringBuilder();
        mChrome.onShowCustomView(video, () -> hidden.append("first "));
        assertNotNull(video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, mActivity.getRequestedOrientation());
        View second = new View(mActivity);
        mChrome.onShowCustomView(second, () -> hidden.append("second "));
        assertNull(second.getParent());
        mChrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals("second first ", hidden.toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
    }

    private MainActivity.JsToAndroid js() {
        return (MainActivity.JsToAndroid) shadowOf(mWebView).getJavascriptInterface("android");
    }

    /** Serves a PNG at /photo.png on 127.0.0.1; the page asks to save the image at path; waits for the result. */
    private void saveImage(String path) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/photo.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            js().callApp("{\"code\":1001,\"data\":{\"img\":\"http://127.0.0.1:" + server.getAddress().getPort() + path + "\"}}");
            for (int i = 0; i < 200 && toasts().size() < 2; i++) {
                Thread.sleep(50);
                idle(0);
            }
        } finally {
            server.stop(0);
        }
    }

    private String toastText(int index) {
        return ((TextView) toasts().get(index).getView()).getText().toString();
    }

    @Test
    public void pageImageIsSavedAsPngToTheAlbum() throws Exception {
        saveImage("/photo.png");
        assertEquals(mActivity.getString(R.string.saveing_to_gallery), toastText(0));
        assertEquals(mActivity.getString(R.string.saved_gallery), toastText(1));
        ContentResolver resolver = mActivity.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = resolver.query(images, new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.RELATIVE_PATH}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Pictures/PhotoAlbum", cursor.getString(1));
            byte[] header = new byte[4];
            try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(images, cursor.getLong(0)))) {
                assertEquals(4, in.read(header));
            }
            assertEquals("PNG", new String(header, 1, 3));
        }
    }

    @Test
    public void imageThatCannotBeFetchedIsNotSavedAndBadJsonIsIgnored() throws Exception {
        js().callApp("{\"code\":1001,");
        js().callApp("{\"code\":1002,\"data\":{\"img\":\"http://127.0.0.1/photo.png\"}}");
        assertTrue(toasts().isEmpty());
        saveImage("/missing.png");
        assertEquals(mActivity.getString(R.string.saved_gallery_failed), toastText(1));
        assertTrue(shadowOf(mActivity.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void pageLearnsItRunsInTheApp() {
        assertEquals(1, js().getIsApp());
    }

    @Test
    public void recreateRestoresThePageAndRotationTogglesFullScreen() {
        shadowOf(mWebView).pushEntryToHistory(START_URL);
        shadowOf(mWebView).pushEntryToHistory("https://webapp.example/cart.html");
        mController.recreate();
        MainActivity recreated = mController.get();
        assertEquals("https://webapp.example/cart.html", ((WebView) recreated.findViewById(R.id.wv)).getUrl());
        idle(5000);
        assertEquals(View.VISIBLE, recreated.findViewById(R.id.iv_splash).getVisibility());
        Configuration config = new Configuration(recreated.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        mController.configurationChange(config);
        int flags = recreated.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN));
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        mController.configurationChange(config);
        flags = recreated.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN));
    }
}
