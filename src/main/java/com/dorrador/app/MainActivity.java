/*
 * Wraps one full-screen WebView around a fixed home site, keeping ordinary http and https
 * navigation inside the view and handing special schemes plus listed social, banking and travel
 * hosts to other apps through openOutside. PageClient drives the chrome on each page: updateBar
 * shows a native top bar only for URLs isOwn rejects, while applyPathDefault, syncBarsFromPage and
 * AppBridge feed colors into applyBars, which recolors the system bars and their backing strips.
 * Pages reach native code through the RTSApp bridge to set colors, request an interstitial or save
 * base64 files to shared storage, and every bridge method first checks barShown. Ads are a bottom
 * adaptive banner plus a single cached interstitial whose showing is gated by start time and a
 * minimum gap.
 */
package com.dorrador.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class MainActivity extends Activity {

    /**
     * The one WebView for all content; popup windows are redirected into it and its history backs
     * the Back key and the bar's back button.
     */
    private WebView web;
    /**
     * Plain colored views whose heights are set from the window insets in onCreate's listener and
     * whose colors are set in applyBars.
     */
    private View topStrip, botStrip;
    /**
     * Pending file-chooser callback; at most one is held, and it is answered either in
     * onActivityResult or with null when a newer chooser replaces it.
     */
    private ValueCallback<Uri[]> fileCb;
    /**
     * Request code that onActivityResult matches to route a result back to fileCb.
     */
    private static final int FILE_REQ = 7;

    // top bar + progress
    private LinearLayout bar;
    /**
     * Created in onCreate, so WebChromeClient callbacks check barTitle and prog for null in case
     * they fire earlier.
     */
    private TextView barTitle, barHost;
    private ProgressBar prog;

    /**
     * True while the top bar is shown, meaning the last URL given to updateBar failed isOwn;
     * AppBridge methods return early while it is true.
     */
    private boolean barShown = false;
    /**
     * Last colors passed to applyBars; they act as fallbacks when a page supplies an empty or
     * unparseable color.
     */
    private int topColor = 0xFFE50914, botColor = 0xFFFFFFFF;

    // AdMob banner (always at bottom) + interstitial (once per 4 min, after 90s)
    private AdView adView;
    /**
     * At most one loaded interstitial; null when none has loaded yet or after
     * showInterstitialIfReady has taken it for showing.
     */
    private InterstitialAd interstitial;
    /**
     * startedAt is fixed when the activity object is built; lastInterstitialAt stays 0 until the
     * first show, which disables the gap check.
     */
    private long lastInterstitialAt = 0, startedAt = System.currentTimeMillis();
    private static final long INTERSTITIAL_GAP_MS = 240000;         // 4 minutes
    private static final long INTERSTITIAL_FIRST_DELAY_MS = 90000;  // 1st ad only after 90s
    /**
     * Loads asynchronously and stores the result from the callback; a failed load leaves null and
     * is not retried here, so the next load comes only after a shown ad is dismissed or fails to
     * show.
     */
    private void loadInterstitial() {
        try {
            InterstitialAd.load(this, getString(R.string.admob_interstitial_id),
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                    @Override public void onAdLoaded(InterstitialAd ad) { interstitial = ad; }
                    @Override public void onAdFailedToLoad(LoadAdError e) { interstitial = null; }
                });
        } catch (Throwable t) {}
    }
    // pehla ad 90s baad, phir kam se kam 4 minute gap
    public void showInterstitialIfReady() {
        try {
            long now = System.currentTimeMillis();
            // Three gates in order: an ad must be cached, 90000 ms must have passed since
            // startedAt, and 240000 ms since the last show unless none has happened. Example: an
            // ad shown at 100 s blocks a call at 300 s (200000 < 240000), while a call at 340 s
            // passes.
            if (interstitial == null) return;
            if (now - startedAt < INTERSTITIAL_FIRST_DELAY_MS) return; // 90s tak no pressure
            if (lastInterstitialAt != 0 && now - lastInterstitialAt < INTERSTITIAL_GAP_MS) return;
            final InterstitialAd ad = interstitial;
            // Clearing the field before show means a second call cannot reuse this ad; a
            // replacement is requested only from the full-screen callback below.
            interstitial = null; // pehla ad 90s baad, phir 4-min gap par
            // The time is recorded when the show is attempted, so even a show that then fails
            // starts the full gap.
            lastInterstitialAt = now;
            ad.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
                @Override public void onAdDismissedFullScreenContent() { loadInterstitial(); }
                @Override public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError e) { loadInterstitial(); }
            });
            ad.show(this);
        } catch (Throwable t) {}
    }

    /**
     * Appends a banner holder to the given column; onCreate calls it after adding the WebView so
     * the banner sits under the page. The holder stays GONE until an ad loads, so a failed load
     * takes no space.
     */
    private void setupBanner(final LinearLayout root) {
        try {
            final FrameLayout holder = new FrameLayout(this);
            holder.setBackgroundColor(0xFF08080C);
            holder.setVisibility(View.GONE); // pehle dikhega ad load hone par; fail ho to 1px bhi nahi
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.admob_banner_id));
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Banner width is the screen width in dp, at least 320. Example: 1080 px at density
            // 3.0 gives 360; 720 px at density 2.75 gives 262, raised to 320.
            int adW = Math.max(320, Math.round(dm.widthPixels / dm.density));
            adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adW));
            adView.setAdListener(new AdListener() {
                @Override public void onAdLoaded() { holder.setVisibility(View.VISIBLE); }
                @Override public void onAdFailedToLoad(LoadAdError e) { holder.setVisibility(View.GONE); }
            });
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            holder.addView(adView, lp);
            root.addView(holder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Initialization completion is not awaited; the banner and interstitial loads are
            // issued right after.
            MobileAds.initialize(this, new OnInitializationCompleteListener() { @Override public void onInitializationComplete(InitializationStatus st) {} });
            adView.loadAd(new AdRequest.Builder().build());
            loadInterstitial();
        } catch (Throwable t) {}
    }
    /**
     * Banner lifecycle follows the activity; adView stays null if setupBanner threw before
     * creating it, hence the checks.
     */
    @Override protected void onPause() { if (adView != null) adView.pause(); super.onPause(); }
    @Override protected void onResume() { super.onResume(); if (adView != null) adView.resume(); }
    @Override protected void onDestroy() { if (adView != null) adView.destroy(); super.onDestroy(); }

    /**
     * Stores the colors before touching the window so later fallbacks use them even if a window
     * call throws, then colors the strips and system bars and picks icon appearance from
     * brightness.
     */
    public void applyBars(int top, int bot) {
        topColor = top; botColor = bot;
        try {
            if (topStrip != null) topStrip.setBackgroundColor(top);
            if (botStrip != null) botStrip.setBackgroundColor(bot);
            getWindow().setStatusBarColor(top);
            getWindow().setNavigationBarColor(bot);
            // A color counts as light above 0.6 from lum. Example: 0xFFE50914 gives (0.299*229 +
            // 0.587*9 + 0.114*20)/255 ≈ 0.30, so the status bar keeps light icons; white gives 1.0
            // and switches to dark icons.
            boolean topLight = lum(top) > 0.6, botLight = lum(bot) > 0.6;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                android.view.WindowInsetsController c = getWindow().getInsetsController();
                if (c != null) {
                    // The second argument is the mask, so each call changes only its own
                    // appearance flag and leaves the rest as they were.
                    c.setSystemBarsAppearance(topLight ? android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0, android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                    c.setSystemBarsAppearance(botLight ? android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS : 0, android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
                }
            } else {
                // Before Android 11 the same result comes from decor system UI flags; the light
                // navigation flag exists only from Android 8.
                View d = getWindow().getDecorView();
                int f = d.getSystemUiVisibility();
                f = topLight ? (f | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : (f & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) f = botLight ? (f | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) : (f & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                d.setSystemUiVisibility(f);
            }
        } catch (Throwable e) {}
    }

    /** Apne pages: HOME/REGISTER => dark top + white bottom; LOGIN/ADMIN => light both. */
    public void applyPathDefault(String url) {
        try {
            // Empty path, "/" and "/index.html" get the red top and white bottom; any other path
            // gets the light pair. Example: path "/admin" yields 0xFFFFFFFF over 0xFFF5F6FB.
            String p = Uri.parse(url).getPath();
            boolean authed = p != null && !p.isEmpty() && !p.equals("/") && !p.equals("/index.html");
            if (authed) applyBars(0xFFFFFFFF, 0xFFF5F6FB);      // login / admin
            else applyBars(0xFFE50914, 0xFFFFFFFF);             // home / register
        } catch (Throwable e) {}
    }

    /**
     * Any failure, including a null string or a value Color.parseColor rejects such as "#123",
     * returns the fallback instead of throwing.
     */
    private int parseColor(String c, int fb) {
        try { return Color.parseColor(c.trim()); } catch (Throwable e) { return fb; }
    }
    private void syncBarsFromPage() {
        // The script returns "theme|bottom" from two meta tags, with an empty side for a missing
        // tag; evaluateJavascript delivers it as a JSON string, hence the quote stripping below.
        web.evaluateJavascript("(function(){var m=document.querySelector('meta[name=theme-color]');var b=document.querySelector('meta[name=rts-bottom-color]');return (m?m.content:'')+'|'+(b?b.content:'');})()",
            new ValueCallback<String>() { @Override public void onReceiveValue(String r) {
                if (r == null) return;
                // Limit -1 keeps a trailing empty field. Example: "\"#112233|\"" becomes
                // "#112233|", splits to ["#112233", ""], applies the parsed top and keeps botColor
                // for the bottom.
                try { r = r.replace("\"", ""); String[] p = r.split("\\|", -1);
                    // Nothing is applied when theme-color is missing, even if the bottom meta is
                    // present, so applyPathDefault's colors stay.
                    if (p.length >= 2 && !p[0].isEmpty()) applyBars(parseColor(p[0], topColor), p[1].isEmpty() ? botColor : parseColor(p[1], botColor));
                } catch (Throwable e) {} } });
    }

    /**
     * Converts dp to whole pixels by rounding. Example: 40 dp at density 2.75 gives 110 px.
     */
    private int dp(float v) { return Math.round(v * getResources().getDisplayMetrics().density); }
    /**
     * Null, file:, data: and about: URLs and exactly the home host count as own; the host must
     * match exactly, so a subdomain is treated as external and gets the top bar.
     */
    public boolean isOwn(String url) {
        return url == null || url.startsWith("file:") || "portal-home.example".equals(Uri.parse(url).getHost()) || url.startsWith("data:") || url.startsWith("about:");
    }

    /**
     * Makes a 40 dp round translucent button with a 6 dp left margin for the top bar.
     */
    private TextView barBtn(String label, View.OnClickListener l) {
        TextView b = new TextView(this);
        b.setText(label); b.setTextColor(0xFFFFFFFF); b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        b.setGravity(Gravity.CENTER);
        GradientDrawable bg = new GradientDrawable(); bg.setShape(GradientDrawable.OVAL); bg.setColor(0x26FFFFFF); bg.setStroke(dp(1), 0x33FFFFFF);
        b.setBackground(bg); b.setOnClickListener(l);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(40), dp(40)); lp.leftMargin = dp(6);
        b.setLayoutParams(lp); return b;
    }

    // ---- top navigation bar ----
    public void updateBar(final String url) {
        // The host label is refreshed on every external URL, but the early return below means
        // animation runs only when visibility actually flips.
        final boolean own = isOwn(url); final boolean show = !own;
        if (!own) { try { barHost.setText(Uri.parse(url).getHost()); } catch (Exception ignored) {} }
        if (show == barShown) return; barShown = show;
        if (show) {
            // Showing slides the bar down from 64 dp above while fading in, and nudges the page in
            // from 48 dp right with partial transparency.
            bar.setVisibility(View.VISIBLE); bar.setTranslationY(-dp(64)); bar.setAlpha(0f);
            bar.animate().translationY(0).alpha(1).setDuration(260).setInterpolator(new DecelerateInterpolator()).start();
            web.setTranslationX(dp(48)); web.setAlpha(0.6f);
            web.animate().translationX(0).alpha(1).setDuration(300).setInterpolator(new DecelerateInterpolator()).start();
        } else {
            // The bar becomes GONE only when its exit animation ends, so the column reflows after
            // the slide rather than before.
            bar.animate().translationY(-dp(64)).alpha(0f).setDuration(200).withEndAction(new Runnable() { public void run() { bar.setVisibility(View.GONE); } }).start();
        }
    }

    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);

        // The WebView is created and assigned here, before any listener or layout code that reads
        // web.
        WebSettings ws = (web = new WebView(this)).getSettings();
        ws.setJavaScriptEnabled(true); ws.setDomStorageEnabled(true); ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true); ws.setMediaPlaybackRequiresUserGesture(false);
        web.setBackgroundColor(0xFF08080C);
        // The bridge object is exposed as RTSApp to every page the view loads; restricting its
        // effects is left to each method's barShown check.
        web.addJavascriptInterface(new AppBridge(), "RTSApp");

        ws.setAllowFileAccess(true);
        // Strips the "; wv" token from the default user agent string.
        ws.setUserAgentString(ws.getUserAgentString().replace("; wv", ""));
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        ws.setDatabaseEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        // With multiple windows on, window.open and target links go through onCreateWindow below
        // instead of replacing the current page.
        ws.setSupportMultipleWindows(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(web, true);

        web.setWebChromeClient(new WebChromeClient() {
            {
                // This instance initializer runs when the client is built in onCreate, asking for
                // microphone and camera with request code 1; no result handler for that code is
                // shown.
                MainActivity.this.requestPermissions(
                    new String[]{android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA}, 1);
            }
            @Override
            public void onPermissionRequest(PermissionRequest req) {
                // Page requests for media devices are granted in full only when the origin passes
                // isOwn; any other origin is denied.
                if (isOwn(String.valueOf(req.getOrigin()))) req.grant(req.getResources()); else req.deny();
            }
            @Override public void onProgressChanged(WebView v, int p) {
                if (prog == null) return;
                // INVISIBLE rather than GONE keeps the 3 dp slot, so the page does not jump when
                // loading ends.
                prog.setProgress(p); prog.setVisibility(p < 100 ? View.VISIBLE : View.INVISIBLE);
            }
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean userGesture, android.os.Message resultMsg) {
                // The popup is a throwaway view handed back through the transport; its first
                // navigation is routed through openOutside or loaded into the main view, and then
                // the popup is destroyed.
                final WebView popup = new WebView(MainActivity.this);
                popup.setWebViewClient(new WebViewClient() {
                    @Override public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest r) {
                        Uri u = r.getUrl(); if (!openOutside(u)) web.loadUrl(u.toString()); popup.destroy(); return true;
                    }
                    @Override public void onPageStarted(WebView v, String url, Bitmap f) {
                        Uri u = Uri.parse(url); if (!openOutside(u)) web.loadUrl(url); v.stopLoading(); popup.destroy();
                    }
                });
                // The transport must carry the popup before sendToTarget; returning true tells
                // WebView a window was supplied.
                WebView.WebViewTransport t = (WebView.WebViewTransport) resultMsg.obj; t.setWebView(popup); resultMsg.sendToTarget(); return true;
            }
            @Override public void onReceivedTitle(WebView v, String title) {
                // Titles starting with "http" are skipped so the bar keeps the loading text
                // instead of showing a raw URL.
                if (barTitle != null && title != null && !title.startsWith("http")) barTitle.setText(title);
            }
            @Override
            public boolean onShowFileChooser(WebView v, ValueCallback<Uri[]> cb, FileChooserParams p) {
                // A still-pending callback is answered with null first, so the previous request
                // ends before the new one is stored.
                if (fileCb != null) fileCb.onReceiveValue(null); fileCb = cb;
                // Tries the page's own chooser intent, then a generic openable picker of any type;
                // if both fail the callback is cleared and false returned.
                try { startActivityForResult(p.createIntent(), FILE_REQ); return true; }
                catch (Exception e) { try {
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT); i.addCategory(Intent.CATEGORY_OPENABLE); i.setType("*/*");
                    startActivityForResult(Intent.createChooser(i, "File chunein"), FILE_REQ); return true; }
                    catch (Exception e2) { fileCb = null; return false; }
                }
            }
        });

        web.setDownloadListener(new DownloadListener() {
            @Override public void onDownloadStart(String url, String ua, String cd, String mt, long len) {
                try {
                    // blob: and data: URLs cannot be fetched by DownloadManager, so they go to an
                    // ACTION_VIEW handler instead.
                    if (url.startsWith("blob:") || url.startsWith("data:")) { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); return; }
                    DownloadManager.Request r = new DownloadManager.Request(Uri.parse(url));
                    String file = URLUtil.guessFileName(url, cd, mt);
                    r.setMimeType(mt);
                    String cookie = CookieManager.getInstance().getCookie(url);
                    // Cookies for the URL are forwarded so downloads behind a login work; the
                    // page's user agent header is added in every case.
                    if (cookie != null) r.addRequestHeader("Cookie", cookie); r.addRequestHeader("User-Agent", ua);
                    r.setTitle(file); r.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // Saved under the public Downloads folder using the name guessed from URL,
                    // content disposition and MIME type.
                    r.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file);
                    ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(r);
                    Toast.makeText(MainActivity.this, "Download shuru: " + file, Toast.LENGTH_SHORT).show();
                } catch (Exception e) { Toast.makeText(MainActivity.this, "Download nahi hua, dobara try karein", Toast.LENGTH_LONG).show(); }
            }
        });

        // PageClient handles routing, bar updates, coloring and error pages for the main view.
        web.setWebViewClient(new PageClient());

        // ---- layout: top navbar + progress + webview (bottom banner added by setupBanner) ----
        final FrameLayout root = new FrameLayout(this); root.setBackgroundColor(0xFF08080C);
        // Column order is top bar, 3 dp progress line, WebView, then the banner added by
        // setupBanner.
        final LinearLayout col = new LinearLayout(this); col.setOrientation(LinearLayout.VERTICAL);

        bar = new LinearLayout(this); bar.setOrientation(LinearLayout.HORIZONTAL); bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(dp(8), dp(8), dp(8), dp(8));
        GradientDrawable barBg = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] { 0xFF1A0B12, 0xFF10101A, 0xFF0B1430 });
        bar.setBackground(barBg); bar.setElevation(dp(6));
        // Goes back in history, or reloads the home page when there is no history.
        bar.addView(barBtn("\u2039", new View.OnClickListener() { public void onClick(View v) { if (web.canGoBack()) web.goBack(); else web.loadUrl("https://portal-home.example/"); } }));
        LinearLayout titles = new LinearLayout(this); titles.setOrientation(LinearLayout.VERTICAL); titles.setPadding(dp(12), 0, dp(4), 0);
        barTitle = new TextView(this); barTitle.setTextColor(0xFFFFFFFF); barTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.5f);
        barTitle.setTypeface(Typeface.DEFAULT_BOLD); barTitle.setSingleLine(true); barTitle.setEllipsize(TextUtils.TruncateAt.END);
        barHost = new TextView(this); barHost.setTextColor(0xFFFF6B75); barHost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12); barHost.setSingleLine(true);
        barHost.setCompoundDrawablePadding(dp(4));
        // Weight 1 with zero width lets the title block take all space left between the buttons.
        titles.addView(barTitle); titles.addView(barHost); bar.addView(titles, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(barBtn("\u21BB", new View.OnClickListener() { public void onClick(View v) { web.reload(); } }));
        bar.addView(barBtn("\u2302", new View.OnClickListener() { public void onClick(View v) { web.loadUrl("https://portal-home.example/"); } }));
        bar.addView(barBtn("\u2197", new View.OnClickListener() { public void onClick(View v) {
            // Opens the current URL in another app; a null URL throws inside the try and is
            // ignored.
            try { Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(web.getUrl())); i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); startActivity(i); } catch (Exception e) {} } }));
        // Starts hidden, matching barShown's initial false.
        bar.setVisibility(View.GONE);

        prog = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal); prog.setMax(100);
        prog.setIndeterminate(false); prog.setProgressTintList(android.content.res.ColorStateList.valueOf(0xFFE50914));
        prog.setProgressBackgroundTintList(android.content.res.ColorStateList.valueOf(0x00000000));

        col.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        col.addView(prog, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(3)));
        // Zero height with weight 1 makes the page fill whatever the bar, progress line and banner
        // leave.
        col.addView(web, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setupBanner(col);    // adds the bottom ad banner to col
        root.addView(col, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // ---- edge-to-edge colored strips behind the system bars; root is padded by the insets ----
        topStrip = new View(this); botStrip = new View(this);
        // Both strips start at zero height; the insets listener sets their real height.
        root.addView(topStrip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.TOP));
        root.addView(botStrip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
        root.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets ins) {
                int t, b, l, r;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // From Android 11 the cutout is combined with the system bars so content also
                    // avoids a notch.
                    android.graphics.Insets bi = ins.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                    t = bi.top; b = bi.bottom; l = bi.left; r = bi.right;
                } else {
                    t = ins.getSystemWindowInsetTop(); b = ins.getSystemWindowInsetBottom();
                    l = ins.getSystemWindowInsetLeft(); r = ins.getSystemWindowInsetRight();
                }
                // root padding = system bar insets; strips take the same height
                v.setPadding(l, t, r, b);
                try {
                    // Layout params are mutated in place, which does not trigger a layout pass, so
                    // requestLayout follows.
                    topStrip.getLayoutParams().height = v.getPaddingTop();
                    botStrip.getLayoutParams().height = v.getPaddingBottom();
                    topStrip.requestLayout(); botStrip.requestLayout();
                } catch (Throwable ignore) {}
                // Insets are returned unconsumed, leaving them available to child views.
                return ins;
            }
        });
        setContentView(root);
        // Applies the initial default colors once the strips exist.
        applyBars(topColor, botColor);
        // Forces an insets pass so padding and strip heights are set on first layout.
        root.requestApplyInsets();

        // A restored bundle brings back the page history saved in onSaveInstanceState; otherwise
        // the home page loads.
        if (s != null) web.restoreState(s); else web.loadUrl("https://portal-home.example/");
    }

    /**
     * Returns true when the WebView must not load the URI itself and false to load it in place.
     * Checks run in order: rtsext prefix, local schemes, unlisted http or https, then external
     * launch.
     */
    public boolean openOutside(Uri uri) {
        String scheme = uri.getScheme();
        if ("rtsext".equals(scheme)) {
            try { Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString().substring(7))); i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); startActivity(i); } catch (Exception e) {}
            return true;
        }
        if ("file".equals(scheme) || "about".equals(scheme) || "data".equals(scheme)) return false;
        // Matching is by substring of the lowercased host, so a host such as "chat.me.org"
        // contains "t.me" and counts as social.
        String h = (uri.getHost() == null) ? "" : uri.getHost().toLowerCase();
        boolean social = h.contains("youtube.com") || h.contains("youtu.be") || h.contains("wa.me")
                || h.contains("whatsapp") || h.contains("facebook.com") || h.contains("instagram.com") || h.contains("t.me");
        String[] bankDomains = { "irctc.co.in", "uidai.gov.in", "onlinesbi", "sbi.co.in", "netpnb", "pnbindia", "bankofbaroda", "bobibanking", "canarabank",
            "unionbankofindia", "bankofindia", "centralbankofindia", "indianbank", "iob.in", "ucobank",
            "hdfcbank", "icicibank", "axisbank", "kotak", "ippbonline",
            "airindia", "goindigo", "spicejet", "akasaair", "redbus", "makemytrip",
            "cibil", "paytm", "phonepe", "npci", "digilocker", "umang.gov.in", "incometax.gov.in",
            "epfindia", "passportindia", "parivahan.gov.in" };
        boolean trusted = false;
        for (String d : bankDomains) { if (h.contains(d)) { trusted = true; break; } }
        // Only http and https hosts that match neither list stay in the WebView; any other scheme,
        // such as tel or mailto, falls through to an external launch.
        if (("http".equals(scheme) || "https".equals(scheme)) && !social && !trusted) return false;
        try {
            Intent in;
            if ("intent".equals(scheme)) {
                // For intent: URIs, BROWSABLE is added and component and selector are cleared, so
                // the launch resolves by action and data rather than a named component.
                Intent it = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                it.addCategory(Intent.CATEGORY_BROWSABLE); it.setComponent(null); it.setSelector(null);
                try { it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); startActivity(it); return true; } catch (Exception e) {
                    // When no app handles the intent, its browser_fallback_url extra is opened;
                    // without that extra nothing opens but the URL is still kept out of the
                    // WebView.
                    String fb = it.getStringExtra("browser_fallback_url"); if (fb == null) return true;
                    in = new Intent(Intent.ACTION_VIEW, Uri.parse(fb));
                }
            } else in = new Intent(Intent.ACTION_VIEW, uri);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); startActivity(in);
        } catch (Exception e) {}
        // Reached after any external attempt, including one whose launch threw, so those URLs
        // never load in place.
        return true;
    }

    class PageClient extends WebViewClient {
        /**
         * All in-view navigation decisions come from openOutside.
         */
        @Override public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest r) { return openOutside(r.getUrl()); }
        @Override public void onPageStarted(WebView v, String url, Bitmap f) {
            updateBar(url);
            // External pages show a loading label until onReceivedTitle supplies the real title.
            if (!isOwn(url) && barTitle != null) barTitle.setText("लोड हो रहा है…");
        }
        @Override public void onPageFinished(WebView v, String url) {
            // Own pages get the path defaults first, then the async meta sync may replace them;
            // external pages get a dark top while the bottom color is kept.
            if (isOwn(url)) { applyPathDefault(url); syncBarsFromPage(); }
            else applyBars(0xFF10101A, botColor);   // external = dark ghost bar
        }
        /**
         * Also runs on history changes without a new page start, such as script-driven URL
         * changes, keeping the bar state in step.
         */
        @Override public void doUpdateVisitedHistory(WebView v, String url, boolean re) { updateBar(url); }
        @Override
        public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError error) {
            // Each certificate error asks the user; the positive button proceeds, while the
            // negative button or dismissing the dialog cancels the load.
            new AlertDialog.Builder(MainActivity.this).setTitle("Security warning")
                    .setMessage("Is website ka certificate verify nahi hua. Phir bhi kholna hai?")
                    .setPositiveButton("Kholo", new DialogInterface.OnClickListener() { public void onClick(DialogInterface d, int w) { handler.proceed(); } })
                    .setNegativeButton("Nahi", new DialogInterface.OnClickListener() { public void onClick(DialogInterface d, int w) { handler.cancel(); } })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() { public void onCancel(DialogInterface d) { handler.cancel(); } }).show();
        }
        @Override
        public void onReceivedError(WebView v, WebResourceRequest r, WebResourceError e) {
            // Failed subresources are ignored; only main-page failures replace the page.
            if (!r.isForMainFrame()) return;
            String u = String.valueOf(r.getUrl());
            // Any failure on the home host switches to the bundled asset copy instead of the error
            // page.
            if ("portal-home.example".equals(Uri.parse(u).getHost())) { v.loadUrl("file:///android_asset/index.html"); return; }
            // The failed URL is HTML-escaped before it is placed inside the link attributes below.
            String safe = TextUtils.htmlEncode(u);
            // The failed URL is both base and history URL, so Retry and Back refer to it; the
            // second link carries the rtsext prefix so openOutside hands it to another app.
            v.loadDataWithBaseURL(u, "<html><head><meta name=viewport content='width=device-width,initial-scale=1'></head>"
                + "<body style='font-family:sans-serif;padding:24px;text-align:center;background:#f4f5f8'>"
                + "<div style='font-size:48px'>😕</div><h2>Website abhi nahi khul rahi</h2>"
                + "<p style='color:#555'>Sarkari server slow ya band ho sakta hai. Internet check karke dobara try karein.</p>"
                + "<p><a href='" + safe + "' style='display:block;background:#e50914;color:#fff;padding:14px;border-radius:12px;text-decoration:none;font-weight:bold'>Dobara try karein</a></p>"
                + "<p><a href='rtsext:" + safe + "' style='display:block;background:#14141a;color:#fff;padding:14px;border-radius:12px;text-decoration:none;font-weight:bold'>Chrome mein kholein</a></p>"
                + "<p><a href='https://portal-home.example/' style='color:#e50914'>← Home</a></p></body></html>", "text/html", "utf-8", u);
        }
    }

    /**
     * WebView state goes into the same bundle that onCreate later passes to restoreState.
     */
    @Override protected void onSaveInstanceState(Bundle out) { super.onSaveInstanceState(out); web.saveState(out); }
    /**
     * Back walks the page history first and leaves the activity only when none remains.
     */
    @Override public void onBackPressed() { if (web.canGoBack()) web.goBack(); else super.onBackPressed(); }
    @Override protected void onActivityResult(int req, int res, Intent data) {
        // parseResult turns the result code and data into selected URIs, or null on cancel; the
        // callback is cleared so the next chooser starts fresh.
        if (req == FILE_REQ && fileCb != null) { fileCb.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(res, data)); fileCb = null; return; }
        super.onActivityResult(req, res, data);
    }
    /**
     * Weighted brightness of the RGB channels scaled to 0..1, with alpha ignored.
     */
    private static double lum(int c) { return (0.299 * ((c >> 16) & 0xFF) + 0.587 * ((c >> 8) & 0xFF) + 0.114 * (c & 0xFF)) / 255.0; }

    // Bridge: site toolbar ka rang sync karti hai + ad break + file save
    public class AppBridge {
        AppBridge() {}
        @JavascriptInterface
        public void setBarColor(final String top, final String bottom) {
            // Bridge methods are called on a WebView background thread, so UI work is posted with
            // runOnUiThread.
            if (barShown) return;   // outside sites get no bridge
            runOnUiThread(new Runnable() { public void run() {
                // An empty or null bottom keeps the current bottom color; a bad top color falls
                // back to topColor.
                int t = parseColor(top, topColor); int b = (bottom == null || bottom.isEmpty()) ? botColor : parseColor(bottom, botColor);
                applyBars(t, b); } });
        }
        /**
         * Only asks for an interstitial; the timing gates in showInterstitialIfReady decide
         * whether one appears.
         */
        @JavascriptInterface
        public void adBreak() { if (barShown) return; runOnUiThread(new Runnable() { public void run() { showInterstitialIfReady(); } }); }
        // File ko directly Gallery (Pictures/Movies) ya Downloads mein save karta hai + ad
        @JavascriptInterface
        public void saveFile(final String base64, final String fileName, final String mime) {
            if (barShown) return;
            try {
                // Invalid base64 throws IllegalArgumentException, which lands in the catch below
                // and shows the failure toast.
                byte[] data = Base64.decode(base64, Base64.DEFAULT);
                // A missing MIME type becomes octet-stream, which routes the file to Downloads.
                java.io.OutputStream os; java.io.File f = null; String m = (mime == null || mime.isEmpty()) ? "application/octet-stream" : mime;
                boolean isImg = m.startsWith("image/"), isVid = m.startsWith("video/");
                // From Android 10 a MediaStore row is inserted in the collection chosen by MIME
                // type with an AppSaves subfolder, and the bytes are written through the resolver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {       // Android 10+ : MediaStore
                    android.content.ContentValues cv = new android.content.ContentValues();
                    cv.put(android.provider.MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    cv.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, m);
                    android.content.ContentResolver cr = getContentResolver();
                    android.net.Uri col; String rel;
                    if (isImg) { col = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI; rel = "Pictures/AppSaves"; }
                    else if (isVid) { col = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI; rel = "Movies/AppSaves"; }
                    else { col = android.provider.MediaStore.Downloads.EXTERNAL_CONTENT_URI; rel = "Download/AppSaves"; }
                    cv.put(android.provider.MediaStore.MediaColumns.RELATIVE_PATH, rel);
                    // Here the file name is used only as the display name, never as a path.
                    os = cr.openOutputStream(cr.insert(col, cv));
                } else {                                  // Android 9 purane: seedha folder
                    String folder = isImg ? Environment.DIRECTORY_PICTURES : (isVid ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_DOWNLOADS);
                    // Before Android 10 the file is written directly into an AppSaves folder under
                    // the matching public directory.
                    java.io.File dir = new java.io.File(Environment.getExternalStoragePublicDirectory(folder), "AppSaves");
                    dir.mkdirs();
                    f = new java.io.File(dir, fileName);
                    // The canonical path must lie inside the folder. Example: "../x.jpg" resolves
                    // to the parent folder, fails the prefix test and throws.
                    if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + java.io.File.separator))
                        throw new java.io.IOException("Invalid file name");
                    os = new java.io.FileOutputStream(f);
                }
                // The whole decoded array is written in one call.
                os.write(data); os.close();
                // Only legacy-path files need a scan broadcast so galleries see them; MediaStore
                // inserts are already indexed.
                if (f != null) try { sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, android.net.Uri.fromFile(f))); } catch (Throwable th) {}
                // Success is reported on the UI thread, followed by an interstitial attempt that
                // still passes through the timing gates.
                runOnUiThread(new Runnable() { public void run() {
                    Toast.makeText(MainActivity.this, "Save ho gaya (Gallery/Download): " + fileName, Toast.LENGTH_LONG).show();
                    showInterstitialIfReady(); } });
            } catch (Exception ex) {
                runOnUiThread(new Runnable() { public void run() { Toast.makeText(MainActivity.this, "Save nahi hua, dobara try karein", Toast.LENGTH_LONG).show(); } });
            }
        }
    }
}
