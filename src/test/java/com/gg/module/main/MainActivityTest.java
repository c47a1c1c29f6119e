/*
 * Starts MainActivity under Robolectric and drives its WebView from outside. The captured clients
 * are called directly, the object registered as android is called as the page would, and the main
 * looper's clock is moved by hand to reach delayed work. Results are read back through
 * Robolectric's shadows: loaded URLs, toasts, started activities, dialogs and window flags.
 */
package com.gg.module.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import com.gg.ec.android.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.*;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.time.Duration;

/** MainActivity as Android starts it; the WebView's clients are called as the web engine would call them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.DebuggingShadowWebView.class)
public class MainActivityTest {

    /**
     * Records the last value the activity passes to setWebContentsDebuggingEnabled; it starts
     * true, so reading false proves the call was made with false.
     */
    @Implements(WebView.class)
    public static class DebuggingShadowWebView extends ShadowWebView {
        static boolean sDebugging = true;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            sDebugging = enabled;
        }
    }

    private static final String START_URL = "https://webapp.example/index.html";

    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    private WebView mWebView;
    private WebViewClient mClient;
    private WebChromeClient mChrome;

    @Before
    public void setUp() {
        // setup takes the activity through create, start and resume and makes it visible, as
        // Android does on launch.
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        mWebView = mActivity.findViewById(R.id.wv);
        mClient = shadowOf(mWebView).getWebViewClient();
        mChrome = shadowOf(mWebView).getWebChromeClient();
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward and runs whatever falls due; idle(0) runs only
        // what is already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int toastCount() {
        return shadowOf(mActivity.getApplication()).getShownToasts().size();
    }

    private void assertToast(int index, int textRes, int iconRes) {
        TextView view = (TextView) shadowOf(mActivity.getApplication()).getShownToasts().get(index).getView();
        assertEquals(mActivity.getString(textRes), view.getText().toString());
        if (iconRes != 0) {
            assertEquals(iconRes, shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId());
        }
    }

    private View titleArea(int index) {
        // Child 0 is the left back area, 1 the title text and 2 the right area, in the order
        // TitleBar adds them.
        return ((ViewGroup) mActivity.findViewById(R.id.title)).getChildAt(index);
    }

    private String loaded() {
        return shadowOf(mWebView).getLastLoadedUrl();
    }

    @Test
    public void startLoadsThePageUnderTheSplashThatFadesAfterThreeSeconds() {
        assertEquals(START_URL, loaded());
        assertFalse(DebuggingShadowWebView.sDebugging);
        assertEquals(mActivity.getColor(R.color.theme_color), mActivity.getWindow().getStatusBarColor());
        View splash = mActivity.findViewById(R.id.iv_splash);
        // The splash is still shown at 2.9 s and gone by 4.1 s, which bounds when the fade after
        // three seconds ends.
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
        // Reaching 100 hides the bar at once, and the splash is gone 1.1 s later, well before the
        // three-second timer.
        mChrome.onProgressChanged(mWebView, 100);
        assertEquals(View.GONE, progress.getVisibility());
        idle(1100);
        assertEquals(View.GONE, mActivity.findViewById(R.id.iv_splash).getVisibility());
        // With about:blank loaded, a progress report no longer shows the bar.
        mWebView.loadUrl("about:blank");
        mChrome.onProgressChanged(mWebView, 30);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void backGoesBackInThePageElseClosesTheActivity() {
        shadowOf(mWebView).setCanGoBack(true);
        // With history to go back to, the back area steps the page back once and the activity
        // stays.
        titleArea(0).performClick();
        assertEquals(1, shadowOf(mWebView).getGoBackInvocations());
        assertFalse(mActivity.isFinishing());
        shadowOf(mWebView).setCanGoBack(false);
        // Both halves of the key press are sent; with no history, the back key finishes the
        // activity.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void otherSchemesOpenInOtherAppsOrToastWhenNoneCan() {
        assertFalse(mClient.shouldOverrideUrlLoading(mWebView, "https://webapp.example/a"));
        String link = "whatsapp://send?text=hi";
        // Other schemes are handed to the system as a browsable ACTION_VIEW intent carrying the
        // same URL.
        assertTrue(mClient.shouldOverrideUrlLoading(mWebView, link));
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(link, intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(0, toastCount());
        // From here Robolectric throws ActivityNotFoundException when no activity matches, and
        // none is registered, so the same link now gives the failed toast.
        shadowOf(mActivity.getApplication()).checkActivities(true);
        mClient.shouldOverrideUrlLoading(mWebView, link);
        assertToast(0, R.string.uninstall_whatsapp, R.drawable.toast_failed);
    }

    @Test
    public void sslErrorDialogNeverProceeds() {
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
        // The positive button, the negative button and a plain cancel are each tried; idle(0) runs
        // the posted click and dismiss before the next round, and every round must end in cancel.
        for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, 0}) {
            mClient.onReceivedSslError(mWebView, handler, null);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(mActivity.getString(R.string.notification_error_ssl_cert_invalid),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            if (button == 0) {
                dialog.cancel();
            } else {
                dialog.getButton(button).performClick();
            }
            idle(0);
        }
        assertEquals("cancel cancel cancel ", answers.toString());
    }

    private void receiveError(String description) {
        // The proxy answers false to every method, so isForMainFrame gives false, and a method
        // with any other return type would throw.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
        mClient.onReceivedError(mWebView, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                // Both calls share this code, so the different outcomes below come from the
                // description text.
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
        // A name that cannot be resolved neither loads anything nor shows a toast.
        receiveError("net::ERR_NAME_NOT_RESOLVED");
        assertEquals(START_URL, loaded());
        assertEquals(0, toastCount());
        // Network access denied loads a blank page and asks the user to check the network switch.
        receiveError("net::ERR_NETWORK_ACCESS_DENIED");
        assertEquals("about:blank", loaded());
        assertToast(0, R.string.check_network_switch, R.drawable.toast_failed);
        // Once the blank page finishes, the start page is loaded again after 5 s: not at 4.9 s,
        // but by 5.1 s.
        mClient.onPageFinished(mWebView, "about:blank");
        idle(4900);
        assertEquals("about:blank", loaded());
        idle(200);
        assertEquals(START_URL, loaded());
        mClient.onPageFinished(mWebView, START_URL);
        // When the start page then finishes, the history is cleared, which drops the blank page
        // from going back.
        assertTrue(shadowOf(mWebView).wasClearHistoryCalled());
    }

    /** What the page receives when the picker answers with an image of that size. */
    private Uri[] chooseFile(int size, int resultCode) throws IOException {
        // Starts as a one-item array so that an answer of null can be told from no answer at all.
        Uri[][] received = {{Uri.EMPTY}};
        assertTrue(mChrome.onShowFileChooser(mWebView, uris -> received[0] = uris, null));
        // Lets queued work run so that the picker launch reaches the activity's record of started
        // activities.
        idle(0);
        Intent picker = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", picker.getType());
        File image = new File(mActivity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[size]);
        }
        // The result carries the file as its single data Uri, as a picker returning one image
        // would.
        shadowOf(mActivity).receiveResult(picker, resultCode, new Intent().setData(Uri.fromFile(image)));
        idle(0);
        return received[0];
    }

    @Test
    public void fileChooserHandsThePickedImageToThePageOrNullOnCancel() throws IOException {
        // The page gets back the picked Uri, not the path of any cache copy.
        assertArrayEquals(new Uri[]{Uri.fromFile(new File(mActivity.getCacheDir(), "photo.png"))},
                chooseFile(1000, Activity.RESULT_OK));
        assertNull(chooseFile(1000, Activity.RESULT_CANCELED));
    }

    @Test
    public void fileChooserRefusesAnImageOverTwoMegabytes() throws IOException {
        // Exactly 2 * 1024 * 1024 bytes, 2097152, is accepted and one byte more gives null, so the
        // limit includes its boundary.
        assertNotNull(chooseFile(2 * 1024 * 1024, Activity.RESULT_OK));
        assertNull(chooseFile(2 * 1024 * 1024 + 1, Activity.RESULT_OK));
    }

    @Test
    public void fullScreenVideoCoversTheWindowUntilHidden() {
        View video = new View(mActivity);
        View second = new View(mActivity);
        StringBuilder hidden = new StringBuilder();
        // The video view is attached, and the orientation follows the sensor while it shows.
        mChrome.onShowCustomView(video, () -> hidden.append("first"));
        assertNotNull(video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, mActivity.getRequestedOrientation());
        // A second view sent while one is shown is not attached, and its callback runs at once,
        // before the first's.
        mChrome.onShowCustomView(second, () -> hidden.append("second "));
        assertNull(second.getParent());
        // Hiding detaches the first view, runs its callback and sets portrait again.
        mChrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals("second first", hidden.toString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mActivity.getRequestedOrientation());
    }

    private MainActivity.JsToAndroid js() {
        return (MainActivity.JsToAndroid) shadowOf(mWebView).getJavascriptInterface("android");
    }

    /** The page saves the image at path of a server on 127.0.0.1 that serves a PNG at /photo.png. */
    private void saveImage(String path) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /photo.png is served; any other path gets a 404 from the server.
        server.createContext("/photo.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            // Code 1001 with an image URL in data.img asks the app to save that image.
            js().callApp("{\"code\":1001,\"data\":{\"img\":\"http://127.0.0.1:" + server.getAddress().getPort() + path + "\"}}");
            assertToast(0, R.string.saveing_to_gallery, 0);
            // Polls up to 200 times 50 ms, 10 s in all, idling the looper each time so a result
            // posted from the download can show its toast.
            for (int i = 0; i < 200 && toastCount() < 2; i++) {
                Thread.sleep(50);
                idle(0);
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void pageImageIsSavedAsPngToTheAlbum() throws Exception {
        saveImage("/photo.png");
        assertToast(1, R.string.saved_gallery, 0);
        ContentResolver resolver = mActivity.getContentResolver();
        try (Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, new String[]{Media._ID, Media.RELATIVE_PATH},
                null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Pictures/PhotoAlbum", cursor.getString(1));
            byte[] header = new byte[4];
            try (InputStream in = resolver.openInputStream(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)))) {
                assertEquals(4, in.read(header));
            }
            // A PNG file starts with one byte followed by the letters PNG, so the image was saved
            // as PNG.
            assertEquals("PNG", new String(header, 1, 3));
        }
    }

    @Test
    public void imageThatCannotBeFetchedIsNotSavedAndBadJsonOrOtherCodesDoNothing() throws Exception {
        // Cut-off JSON and an unknown code both pass silently, with no toast and no exception.
        js().callApp("{\"code\":1001,");
        js().callApp("{\"code\":1002,\"data\":{\"img\":\"http://127.0.0.1/photo.png\"}}");
        assertEquals(0, toastCount());
        // A 404 for the image gives the failed toast after the saving toast.
        saveImage("/missing.png");
        assertToast(1, R.string.saved_gallery_failed, R.drawable.toast_failed);
    }

    @Test
    public void pageLearnsItRunsInTheApp() {
        assertEquals(1, js().getIsApp());
    }

    @Test
    public void recreateRestoresThePageAndRotationTogglesFullScreen() {
        // Two history entries make the cart page current before the activity is recreated with its
        // saved state.
        shadowOf(mWebView).pushEntryToHistory(START_URL);
        shadowOf(mWebView).pushEntryToHistory("https://webapp.example/cart.html");
        mController.recreate();
        MainActivity recreated = mController.get();
        assertEquals("https://webapp.example/cart.html", ((WebView) recreated.findViewById(R.id.wv)).getUrl());
        idle(5000);
        assertEquals(View.VISIBLE, recreated.findViewById(R.id.iv_splash).getVisibility());
        Configuration config = new Configuration(recreated.getResources().getConfiguration());
        int[][] orientations = {{Configuration.ORIENTATION_LANDSCAPE, WindowManager.LayoutParams.FLAG_FULLSCREEN},
                {Configuration.ORIENTATION_PORTRAIT, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN}};
        for (int[] orientation : orientations) {
            config.orientation = orientation[0];
            // configurationChange calls onConfigurationChanged on this same activity only if it
            // declares that it handles the change; otherwise Robolectric recreates it.
            mController.configurationChange(config);
            // Only the two fullscreen flags are compared: landscape must set FULLSCREEN alone, and
            // portrait FORCE_NOT_FULLSCREEN alone.
            assertEquals(orientation[1], recreated.getWindow().getAttributes().flags
                    & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN));
        }
    }
}
