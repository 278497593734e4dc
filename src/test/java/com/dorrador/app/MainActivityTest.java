/*
 * Runs the real MainActivity under Robolectric, with the test acting as the WebView engine. Each
 * test calls the captured WebViewClient, WebChromeClient, download listener or JavaScript bridge
 * the way the engine or a page would. It then checks what the activity did through shadows of the
 * WebView, window, dialogs, toasts, DownloadManager and MediaStore. launch runs before every test
 * and fills the shared fields. Private activity fields are read and written by reflection, so
 * renaming any of them breaks these tests.
 */
package com.dorrador.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Each job of shared/JOBS.md through the real MainActivity; the test plays the WebView engine. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.EngineFileChooserParams.class)
public class MainActivityTest {
    /**
     * Home URL the activity is expected to load at launch; tests use news.example as the outside
     * site that turns on the top bar and turns off interstitials, saving and page-driven bar
     * colours.
     */
    static final String HOME = "https://portal-home.example/";

    /**
     * Kept so tests can drive pause, resume, destroy and saveInstanceState on the same instance
     * that launch built.
     */
    ActivityController<MainActivity> controller;
    MainActivity a;
    WebView web;
    /**
     * Engine shadow and the clients below are captured once after setup; tests call these
     * callbacks directly instead of loading real pages.
     */
    ShadowWebView engine;
    WebViewClient page;
    WebChromeClient chrome;
    MainActivity.AppBridge bridge;

    @Before public void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        web = field(a, "web");
        engine = shadowOf(web);
        page = engine.getWebViewClient();
        chrome = engine.getWebChromeClient();
        // Looked up by the name the activity registers on the WebView; if that name changes this
        // is null and every bridge test fails with a NullPointerException.
        bridge = (MainActivity.AppBridge) engine.getJavascriptInterface("RTSApp");
        // Drops intents queued during setup, so nextStarted and the assertNull(nextStarted())
        // checks see only what the test itself triggered.
        shadowOf(a).clearNextStartedActivities();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        // getDeclaredField searches only the object's own class, so an inherited field fails;
        // reflective errors become AssertionError so callers need no throws clause, and a wrong T
        // surfaces as ClassCastException at the call site.
        try { Field f = o.getClass().getDeclaredField(name); f.setAccessible(true); return (T) f.get(o); }
        catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    /**
     * Unlike field, lets reflective exceptions propagate; used to backdate the timestamps that
     * gate interstitial ads.
     */
    static void setField(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name); f.setAccessible(true); f.set(o, value);
    }

    /**
     * Minimal request: only the URL and main-frame flag vary, every request is a GET with a user
     * gesture and no redirect, and headers are null.
     */
    static WebResourceRequest request(final String url, final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    Intent nextStarted() { return shadowOf(a).getNextStartedActivity(); }

    /**
     * Advances the main looper clock by one second and runs what falls due, so work the activity
     * posted or delayed completes before the next assertion.
     */
    void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    @Test public void launchBuildsScreenAndLoadsHome() {
        assertEquals(HOME, engine.getLastLoadedUrl());
        View bar = field(a, "bar");
        assertEquals(View.GONE, bar.getVisibility());
        // Expected layout is a frame whose first child is a column holding the progress bar,
        // WebView and a banner container at indexes 1 to 3, with the top and bottom strips as the
        // frame's next two children; column index 0 is not checked.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup col = (ViewGroup) root.getChildAt(0);
        assertSame(field(a, "prog"), col.getChildAt(1));
        assertSame(web, col.getChildAt(2));
        assertSame(field(a, "adView"), ((ViewGroup) col.getChildAt(3)).getChildAt(0));
        assertSame(field(a, "topStrip"), root.getChildAt(1));
        assertSame(field(a, "botStrip"), root.getChildAt(2));
        assertEquals(0xFFE50914, a.getWindow().getStatusBarColor());
        assertEquals(0xFFFFFFFF, a.getWindow().getNavigationBarColor());
        // List comparison is order sensitive, so launch must ask for audio first, then camera.
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));

        // Pushing a profile entry, saving state and building a fresh activity from that bundle
        // checks that history is restored rather than HOME being loaded again.
        Bundle saved = new Bundle();
        engine.pushEntryToHistory("https://portal-home.example/profile");
        controller.saveInstanceState(saved);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        WebView restored = field(again, "web");
        assertEquals("https://portal-home.example/profile", shadowOf(restored).getLastLoadedUrl());
    }

    @Test public void errorPages() throws Exception {
        // A failed sub-resource must be ignored: the last URL stays HOME and no error HTML is
        // loaded.
        page.onReceivedError(web, request("https://other.example/img.png", false), null);
        assertEquals(HOME, engine.getLastLoadedUrl());
        assertNull(engine.getLastLoadDataWithBaseURL());

        // A main-frame failure on a home-host URL loads the bundled index.html asset; the read
        // checks that the asset exists and its first byte is nonzero.
        page.onReceivedError(web, request(HOME + "login", true), null);
        assertEquals("file:///android_asset/index.html", engine.getLastLoadedUrl());
        try (InputStream in = a.getAssets().open("index.html")) { assertTrue(in.read() > 0); }

        // Any other main-frame failure loads generated HTML; the URL holds & and <b> so the
        // expected hrefs prove escaping, e.g. & becomes &amp; and <b> becomes &lt;b&gt; in the
        // retry, rtsext: and home links.
        String url = "https://gov.example/a?x=1&y=<b>";
        page.onReceivedError(web, request(url, true), null);
        String html = engine.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("href='https://gov.example/a?x=1&amp;y=&lt;b&gt;'"));
        assertTrue(html.contains("Dobara try karein"));
        assertTrue(html.contains("href='rtsext:https://gov.example/a?x=1&amp;y=&lt;b&gt;'"));
        assertTrue(html.contains("href='" + HOME + "'"));
    }

    @Test public void linkRouting() {
        // An rtsext: prefix means open outside: the override returns true and ACTION_VIEW carries
        // the URL with the prefix removed.
        assertTrue(page.shouldOverrideUrlLoading(web, request("rtsext:https://gov.example/p?q=1", true)));
        Intent i = nextStarted();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://gov.example/p?q=1", i.getDataString());

        String intentUrl = "intent://scan/#Intent;scheme=zxing;package=com.scanner.example;"
                + "S.browser_fallback_url=https%3A%2F%2Ffallback.example%2F;end";
        // With activity resolution unchecked, the parsed intent is started as is and keeps its
        // package.
        assertTrue(page.shouldOverrideUrlLoading(web, request(intentUrl, true)));
        assertEquals("com.scanner.example", nextStarted().getPackage());
        // An intent naming a component is expected to have it cleared and BROWSABLE added, so a
        // page link cannot pick the exact activity.
        assertTrue(page.shouldOverrideUrlLoading(web, request("intent:#Intent;component=com.dorrador.app/.MainActivity;end", true)));
        Intent named = nextStarted();
        assertNull(named.getComponent());
        assertTrue(named.hasCategory(Intent.CATEGORY_BROWSABLE));
        shadowOf(a.getApplication()).checkActivities(true);
        IntentFilter browsers = new IntentFilter(Intent.ACTION_VIEW);
        browsers.addCategory(Intent.CATEGORY_DEFAULT);
        browsers.addDataScheme("https");
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(new ComponentName(a, MainActivity.class), browsers);
        assertTrue(page.shouldOverrideUrlLoading(web, request(intentUrl, true)));
        assertEquals("https://fallback.example/", nextStarted().getDataString());
        // Turned off again because the tel: link below resolves to nothing and would otherwise
        // throw.
        shadowOf(a.getApplication()).checkActivities(false);

        // A video host, a bank host and a tel: link must each leave the app with the URL
        // unchanged, while an ordinary https site and a data: URL stay in the WebView and start
        // nothing.
        for (String outside : new String[] { "https://www.youtube.com/watch?v=1", "https://retail.onlinesbi.sbi/", "tel:100" }) {
            assertTrue(outside, page.shouldOverrideUrlLoading(web, request(outside, true)));
            assertEquals(outside, nextStarted().getDataString());
        }
        assertFalse(page.shouldOverrideUrlLoading(web, request("https://news.example/", true)));
        assertFalse(page.shouldOverrideUrlLoading(web, request("data:text/html,hi", true)));
        assertNull(nextStarted());
    }

    @Test public void topBarOnOutsideSites() {
        ViewGroup bar = field(a, "bar");
        TextView title = field(a, "barTitle"), host = field(a, "barHost");
        // Starting an outside page shows the bar with its host and a loading title until
        // onReceivedTitle supplies the real one.
        page.onPageStarted(web, "https://news.example/story", null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("news.example", host.getText().toString());
        assertEquals("लोड हो रहा है…", title.getText().toString());
        chrome.onReceivedTitle(web, "Story");
        assertEquals("Story", title.getText().toString());

        web.loadUrl("https://news.example/story");
        // Child 0 is back: with no history it loads HOME, with history it calls goBack; child 2
        // reloads, child 4 opens the current URL outside and child 3 loads HOME.
        bar.getChildAt(0).performClick();
        assertEquals(HOME, engine.getLastLoadedUrl());
        engine.setCanGoBack(true);
        bar.getChildAt(0).performClick();
        assertEquals(1, engine.getGoBackInvocations());
        bar.getChildAt(2).performClick();
        assertEquals(1, engine.getReloadInvocations());
        // Makes the outside URL current again, since the earlier click loaded HOME, before child 4
        // is expected to hand it to ACTION_VIEW.
        web.loadUrl("https://news.example/story");
        bar.getChildAt(4).performClick();
        assertEquals("https://news.example/story", nextStarted().getDataString());
        bar.getChildAt(3).performClick();
        assertEquals(HOME, engine.getLastLoadedUrl());

        // Returning to HOME hides the bar only after posted work runs, hence idle before the
        // check.
        page.doUpdateVisitedHistory(web, HOME, false);
        idle();
        assertEquals(View.GONE, bar.getVisibility());

        // Back calls goBack while history exists, so the count reaches 2 after the earlier button
        // press; once it cannot go back, back finishes the activity.
        a.onBackPressed();
        assertEquals(2, engine.getGoBackInvocations());
        assertFalse(a.isFinishing());
        engine.setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test public void systemBarColours() {
        // Colours are chosen on page finish from the URL: the admin path gets a different pair
        // from other home pages.
        page.onPageFinished(web, "https://portal-home.example/admin");
        assertEquals(0xFFFFFFFF, a.getWindow().getStatusBarColor());
        assertEquals(0xFFF5F6FB, a.getWindow().getNavigationBarColor());
        page.onPageFinished(web, HOME + "index.html");
        assertEquals(0xFFE50914, a.getWindow().getStatusBarColor());
        assertEquals(0xFFFFFFFF, a.getWindow().getNavigationBarColor());

        // Page finish also evaluates script; its callback gets a JSON-quoted string expected as
        // status|navigation colours, e.g. "#123456|#abcdef" gives 0xFF123456 and 0xFFABCDEF.
        ValueCallback<String> pageAnswer = engine.getLastEvaluatedJavascriptCallback();
        pageAnswer.onReceiveValue("\"#123456|#abcdef\"");
        assertEquals(0xFF123456, a.getWindow().getStatusBarColor());
        assertEquals(0xFFABCDEF, a.getWindow().getNavigationBarColor());
        // An answer with an empty status part leaves the navigation colour unchanged, so #000000
        // is not applied.
        pageAnswer.onReceiveValue("\"|#000000\"");
        assertEquals(0xFFABCDEF, a.getWindow().getNavigationBarColor());

        // Each bridge colour is handled on its own: the valid status colour applies while the
        // unparseable navigation value keeps the previous one.
        bridge.setBarColor("#00ff00", "not a colour");
        assertEquals(0xFF00FF00, a.getWindow().getStatusBarColor());
        assertEquals(0xFFABCDEF, a.getWindow().getNavigationBarColor());

        // On an outside site bridge colours are ignored; the status bar shows the fixed value
        // expected with the top bar up, and navigation keeps its last value.
        page.onPageStarted(web, "https://news.example/", null);
        page.onPageFinished(web, "https://news.example/");
        bridge.setBarColor("#00ff00", "#00ff00");
        assertEquals(0xFF10101A, a.getWindow().getStatusBarColor());
        assertEquals(0xFFABCDEF, a.getWindow().getNavigationBarColor());
    }

    @Test public void adsBannerAndInterstitial() throws Exception {
        View adView = field(a, "adView");
        assertEquals(View.VISIBLE, ((View) adView.getParent()).getVisibility());

        // Right after launch adBreak shows nothing; backdating startedAt by 91 seconds passes the
        // minimum time since launch the activity requires.
        bridge.adBreak();
        assertNull(ShadowDialog.getLatestDialog());
        setField(a, "startedAt", System.currentTimeMillis() - 91000);
        bridge.adBreak();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // While the ad shows the interstitial field is null; dismissing and idling must load the
        // next one.
        assertNull(field(a, "interstitial"));
        ad.dismiss();
        idle();
        assertNotNull(field(a, "interstitial"));
        // A new adBreak right after the first shows nothing because lastInterstitialAt is recent;
        // backdating it 241 seconds allows a second dialog.
        bridge.adBreak();
        assertSame(ad, ShadowDialog.getLatestDialog());
        setField(a, "lastInterstitialAt", System.currentTimeMillis() - 241000);
        bridge.adBreak();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(ad, second);
        second.dismiss();
        idle();
        // Even with the gap timer cleared, an outside site blocks interstitials.
        setField(a, "lastInterstitialAt", 0L);
        page.onPageStarted(web, "https://news.example/", null);
        bridge.adBreak();
        assertSame(second, ShadowDialog.getLatestDialog());

        // Lifecycle steps must be forwarded to the banner; its private flags are read
        // reflectively.
        controller.pause();
        assertTrue(field(adView, "paused"));
        controller.resume();
        assertFalse(field(adView, "paused"));
        controller.pause().stop().destroy();
        assertTrue(field(adView, "destroyed"));
    }

    @Test public void saveFile() throws Exception {
        // Four bytes suffice: only the round trip of the content is checked, not that it is a
        // valid image.
        byte[] png = { (byte) 0x89, 'P', 'N', 'G' };
        String base64 = Base64.encodeToString(png, Base64.DEFAULT);
        // The MIME type picks the MediaStore collection and AppSaves subfolder: images go to
        // Pictures, video to Movies, and anything else, null included, to Download.
        bridge.saveFile(base64, "photo.png", "image/png");
        assertEquals("Save ho gaya (Gallery/Download): photo.png", ShadowToast.getTextOfLatestToast());
        bridge.saveFile(base64, "clip.mp4", "video/mp4");
        bridge.saveFile(base64, "notes.bin", null);
        Uri[] collections = { MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Downloads.EXTERNAL_CONTENT_URI };
        String[] names = { "photo.png", "clip.mp4", "notes.bin" }, folders = { "Pictures/AppSaves", "Movies/AppSaves", "Download/AppSaves" };
        for (int i = 0; i < 3; i++) {
            // Finds each row by display name and reads it back; a missing row gives id -1, so the
            // test cannot pass.
            try (Cursor c = a.getContentResolver().query(collections[i], new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH },
                    MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[] { names[i] }, null);
                 InputStream in = a.getContentResolver().openInputStream(ContentUris.withAppendedId(collections[i], c.moveToFirst() ? c.getLong(0) : -1))) {
                assertEquals(folders[i], c.getString(1));
                assertArrayEquals(png, in.readAllBytes());
            }
        }

        // Undecodable input must end in the failure toast rather than an exception thrown to the
        // bridge caller.
        bridge.saveFile("%%% not base64 %%%", "bad.png", "image/png");
        assertEquals("Save nahi hua, dobara try karein", ShadowToast.getTextOfLatestToast());

        // On an outside site saveFile must do nothing, shown by an unchanged toast count.
        int toasts = ShadowToast.shownToastCount();
        page.onPageStarted(web, "https://news.example/", null);
        bridge.saveFile(base64, "outside.png", "image/png");
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test public void downloads() {
        // The URL's cookie and the engine's user agent must become request headers in that order,
        // since list equality on the Pair list is order sensitive.
        CookieManager.getInstance().setCookie("https://files.example/", "sid=42");
        engine.getDownloadListener().onDownloadStart("https://files.example/get?id=9", "TestAgent/1",
                "attachment; filename=\"report.pdf\"", "application/pdf", 1000);
        DownloadManager dm = (DownloadManager) a.getSystemService(Activity.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        DownloadManager.Request r = shadowOf(dm).getRequest(0);
        assertEquals(Arrays.asList(Pair.create("Cookie", "sid=42"), Pair.create("User-Agent", "TestAgent/1")), shadowOf(r).getRequestHeaders());
        // The file name comes from Content-Disposition, here report.pdf, and goes to the public
        // Download directory.
        assertTrue(shadowOf(r).getDestination().toString().endsWith("/Download/report.pdf"));
        assertEquals("Download shuru: report.pdf", ShadowToast.getTextOfLatestToast());

        // DownloadManager accepts only http and https URIs, so a blob: URL is expected to go to
        // ACTION_VIEW instead.
        engine.getDownloadListener().onDownloadStart("blob:https://portal-home.example/1-2", "TestAgent/1", null, "image/png", 10);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("blob:https://portal-home.example/1-2", view.getDataString());
    }

    /** Robolectric has no WebView provider: this stands in for the engine's parsing of the chooser's result. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class EngineFileChooserParams {
        /**
         * Gives the single picked Uri on RESULT_OK with data and null otherwise, which the page
         * callback receives as a cancelled pick.
         */
        @Implementation public static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[] { data.getData() } : null;
        }
    }

    @Test public void fileUpload() {
        // An array cell lets the anonymous callback record the value it receives.
        final Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> pageInput = new ValueCallback<Uri[]>() { public void onReceiveValue(Uri[] v) { picked[0] = v; } };
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] { "image/*" }; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        // Returning true means the activity took the callback; the chooser is started for a
        // result, and receiveResult routes the outcome back to pageInput.
        assertTrue(chrome.onShowFileChooser(web, pageInput, params));
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        Uri file = Uri.parse("content://media/external/images/media/5");
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] { file }, picked[0]);
    }

    @Test public void popUpsLoadInMainWebView() {
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
        // The activity must put a WebView in the transport and return true; that popup forwards
        // each URL to the main WebView, both on override and on page start.
        msg.obj = web.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(web, false, true, msg));
        WebView popup = ((WebView.WebViewTransport) msg.obj).getWebView();
        assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, request("https://portal-home.example/share", true)));
        assertEquals("https://portal-home.example/share", engine.getLastLoadedUrl());
        shadowOf(popup).getWebViewClient().onPageStarted(popup, "https://news.example/popup", null);
        assertEquals("https://news.example/popup", engine.getLastLoadedUrl());
    }

    @Test public void cameraAndMicrophoneGrantedToPage() {
        final String[] asked = { PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE };
        final StringBuilder answers = new StringBuilder();
        // The same request from HOME and from an outside origin: only the home origin gets every
        // resource, the outside one is denied, giving "grant deny ".
        for (final String origin : new String[] { HOME, "https://news.example/" }) {
            chrome.onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(origin); }
                public String[] getResources() { return asked; }
                public void grant(String[] resources) { answers.append(Arrays.equals(asked, resources) ? "grant " : "part "); }
                public void deny() { answers.append("deny "); }
            });
        }
        assertEquals("grant deny ", answers.toString());
    }

    @Test public void certificateErrorsAsk() {
        final StringBuilder answers = new StringBuilder();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { answers.append("proceed "); }
            @Override public void cancel() { answers.append("cancel "); }
        };
        // The SslError is null, so the dialog must not read it; positive proceeds, negative
        // cancels, and cancelling the dialog itself also cancels once posted work runs, giving
        // three answers in order.
        for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
            page.onReceivedSslError(web, handler, null);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Security warning", shadowOf(d).getTitle().toString());
            d.getButton(button).performClick();
        }
        page.onReceivedSslError(web, handler, null);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertEquals("proceed cancel cancel ", answers.toString());
    }

    @Test public void progressBarFollowsPage() {
        ProgressBar prog = field(a, "prog");
        // Below 100 the bar shows the value; at 100 it becomes INVISIBLE rather than GONE, so its
        // layout space is kept.
        chrome.onProgressChanged(web, 40);
        assertEquals(40, prog.getProgress());
        assertEquals(View.VISIBLE, prog.getVisibility());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.INVISIBLE, prog.getVisibility());
    }
}
