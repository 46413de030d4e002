/*
 * Drives MainActivity under Robolectric and checks its browser behavior from outside: WebView
 * settings, search, dark mode, pull to refresh, back, request blocking, link routing, css
 * injection, error recovery and fullscreen video. Each test builds a fresh activity through
 * start(), then calls the installed WebViewClient and WebChromeClient callbacks by hand, since
 * Robolectric's WebView loads nothing. lastLoaded() and the shadows read back what the activity
 * asked for. MainActivity's static flags are reset before every test, and the touch helpers feed
 * synthetic MotionEvents through normal dispatch.
 */
package com.example.acerpc.SafeSearchBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.smiilee.acerpc.safesearchbrowser.BuildConfig;
import com.smiilee.acerpc.safesearchbrowser.R;

import java.nio.charset.StandardCharsets;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The home page the activity loads on a plain launch. Tests compare lastLoaded() against it
     * exactly, trailing slash included.
     */
    private static final String HOME = "https://safesearch.portal.example/";
    /**
     * A Drive file viewer URL, a page where the activity handles dark mode with css and ignores
     * pull-to-refresh.
     */
    private static final String DRIVE_FILE = "https://drive.google.com/file/d/abc/view";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * MainActivity keeps these flags in static fields that outlive any one activity, so each test
     * starts from the launch defaults. Without this, dark mode turned on by one test would carry
     * into the next.
     */
    @Before
    public void resetStatics() {
        MainActivity.firstLoad = true;
        MainActivity.darkModeOn = false;
        MainActivity.forceDarkNextPage = false;
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its first load has
     * already run when this returns.
     */
    private void start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent);
        activity = controller.setup().get();
    }

    private void start() {
        start(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * The client the activity installed. Tests call its callbacks by hand because Robolectric's
     * WebView never loads or renders a page.
     */
    private WebViewClient client() {
        return shadowOf(activity.webView).getWebViewClient();
    }

    /**
     * Records every URL given to loadUrl, javascript: ones included, so it also reveals css
     * injection.
     */
    private String lastLoaded() {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    // A page loads and shows; tests load it again after css went in, as Robolectric's WebView takes a
    // javascript: load for the page where a real one keeps the page
    private void showPage(String url) {
        activity.webView.loadUrl(url);
        client().onPageCommitVisible(activity.webView, url);
    }

    // The css that the last javascript: load put into the page
    private String injectedCss() {
        String url = lastLoaded();
        assertTrue(url, url.startsWith("javascript:"));
        // The activity passes the css base64-encoded inside atob('...'). The 6 is the length of
        // atob(' so that start lands on the first encoded character.
        int start = url.indexOf("atob('") + 6;
        String encoded = url.substring(start, url.indexOf("')", start));
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * Reads a bundled asset so that tests can compare the injected css with the file exactly.
     */
    private String asset(String name) throws Exception {
        return new String(activity.getAssets().open(name).readAllBytes(), StandardCharsets.UTF_8);
    }

    private int forceDark() {
        return activity.webView.getSettings().getForceDark();
    }

    /**
     * The drawable resource an ImageView was last given, read from Robolectric's shadow, so icon
     * swaps can be checked.
     */
    private static int iconOf(View button) {
        return shadowOf(((ImageView) button).getDrawable()).getCreatedFromResId();
    }

    /**
     * Builds a one-pointer event with its down time and event time both set to now, and sends it
     * through normal dispatch, so the view's own touch handling decides what happens.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // The up lands 2 pixels from the down, close enough that the buttons take it as a tap.
        touch(view, MotionEvent.ACTION_UP, 12, 10);
    }

    private static void drag(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // A move of 100 by 50 pixels; the drag test expects the button to end up shifted by
        // exactly that.
        touch(view, MotionEvent.ACTION_MOVE, 110, 60);
        touch(view, MotionEvent.ACTION_UP, 110, 60);
    }

    // A real WebView fills the refresh layout and takes the touches on it; Robolectric's has no size and takes none
    @Implements(WebView.class)
    public static class TouchableWebView extends ShadowWebView {
        /**
         * Consuming the down makes the WebView the touch target, so later moves pass through the
         * refresh layout's intercept check as they do on a device.
         */
        @Implementation(methodName = "onTouchEvent")
        protected boolean takeTouch(MotionEvent event) {
            return true;
        }
    }

    // Robolectric's WebSettings forget the Safe Browsing switch; these keep it
    @Implements(WebView.class)
    public static class SafeBrowsingWebView extends ShadowWebView {
        private final WebSettings settings = new RoboWebSettings() {
            private boolean safeBrowsing;

            @Override
            public void setSafeBrowsingEnabled(boolean enabled) {
                safeBrowsing = enabled;
            }

            @Override
            public boolean getSafeBrowsingEnabled() {
                return safeBrowsing;
            }
        };

        /**
         * Returns this one object every time, so a value set during onCreate is still there when
         * the test reads it.
         */
        @Implementation(methodName = "getSettings")
        protected WebSettings keptSettings() {
            return settings;
        }
    }

    // A finger pulls down 940 pixels from the top of the refresh layout
    private void pull(SwipeRefreshLayout swipeRefresh) {
        // Gives the WebView the layout's size so that the pull's points at x 100 fall inside it.
        activity.webView.setRight(swipeRefresh.getWidth());
        activity.webView.setBottom(swipeRefresh.getHeight());
        touch(swipeRefresh, MotionEvent.ACTION_DOWN, 100, 10);
        // This move is far past the touch slop, so the layout intercepts, the WebView gets a
        // cancel, and the layout owns the rest of the gesture.
        touch(swipeRefresh, MotionEvent.ACTION_MOVE, 100, 900);
        // Needed because the intercepted move never reaches the layout's onTouchEvent, while this
        // one does. The up then ends 940 pixels below the down, past the refresh distance.
        touch(swipeRefresh, MotionEvent.ACTION_MOVE, 100, 950);
        touch(swipeRefresh, MotionEvent.ACTION_UP, 100, 950);
    }

    // The window tells its tree observer that a view scrolled
    private static void scrolled(View view) {
        // dispatchOnScrollChanged is not public API, hence the reflection; it runs every
        // scroll-changed listener on the tree.
        ReflectionHelpers.callInstanceMethod(view.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    /**
     * Overwrites the static SDK_INT so the activity's API-level checks take another branch. The
     * value is process-wide, so the caller must restore it.
     */
    private void setSdk(int sdk) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /**
     * Needs SafeBrowsingWebView, or else the Safe Browsing assert reads a value that Robolectric
     * dropped.
     */
    @Test
    @Config(shadows = SafeBrowsingWebView.class)
    public void launch_setsUpWebViewLoadsHomeAndHidesButtonsUntilPageShows() {
        start();
        WebSettings settings = activity.webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getBuiltInZoomControls());
        assertFalse(settings.getDisplayZoomControls());
        assertTrue(settings.getSafeBrowsingEnabled());
        assertFalse(settings.getMediaPlaybackRequiresUserGesture());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, settings.getMixedContentMode());
        assertEquals(HOME, lastLoaded());
        // The first load clears firstLoad, so a later activity in the same process sees it as
        // false.
        assertFalse(MainActivity.firstLoad);
        View searchBarBtn = activity.findViewById(R.id.floatingActionButton);
        View darkBtn = activity.findViewById(R.id.darkModeButton);
        // Both floating buttons stay hidden after launch until the client reports the page as
        // visible.
        assertEquals(View.GONE, searchBarBtn.getVisibility());
        assertEquals(View.GONE, darkBtn.getVisibility());
        ProgressBar bar = activity.findViewById(R.id.progressBar1);
        // PorterDuffColorFilter equality compares color and mode, so this checks the tint the
        // activity put on the bar's spinner.
        assertEquals(new PorterDuffColorFilter(0xFF00FF00, PorterDuff.Mode.SRC_IN),
                bar.getIndeterminateDrawable().getCurrent().getColorFilter());

        client().onPageCommitVisible(activity.webView, HOME);
        assertEquals(View.VISIBLE, searchBarBtn.getVisibility());
        assertEquals(View.VISIBLE, darkBtn.getVisibility());
    }

    @Test
    public void sentLink_opensEvenOnColdStart_elseHome() {
        String link = "https://en.wikipedia.org/wiki/Owl";
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // A VIEW link is loaded in place of the home page, even though firstLoad is true.
        assertEquals(link, lastLoaded());

        // A link with a scheme the activity does not open, here ftp, falls back to home.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("ftp://files.example/a")));
        assertEquals(HOME, lastLoaded());
    }

    @Test
    public void searchButton_opensPortalSearch_notForBlankField() {
        start();
        EditText input = activity.findViewById(R.id.editTextInput);
        input.setText("   ");
        activity.findViewById(R.id.button1).performClick();
        // Input made only of spaces: the click must leave the last load at home.
        assertEquals(HOME, lastLoaded());

        input.setText("safe owls & cats");
        activity.findViewById(R.id.button1).performClick();
        assertEquals("https://safesearch.portal.example/search?q=safe+owls+%26+cats", lastLoaded());
    }

    @Test
    public void keyboardSearch_searchesAndClosesSearchBar_otherActionsLeftToField() {
        start();
        View searchBarBtn = activity.findViewById(R.id.floatingActionButton);
        EditText input = activity.findViewById(R.id.editTextInput);
        // The page must show first, because the buttons stay hidden until then.
        showPage(HOME);
        tap(searchBarBtn);
        input.setText("owls");

        // NEXT is not one of the handled actions, so the listener returns false and the bar stays
        // open.
        input.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals(HOME, lastLoaded());
        assertEquals(View.VISIBLE, activity.searchLayout.getVisibility());

        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("https://safesearch.portal.example/search?q=owls", lastLoaded());
        assertEquals(View.GONE, activity.searchLayout.getVisibility());
        assertEquals(R.drawable.search_icon, iconOf(searchBarBtn));

        input.setText("cats");
        // A hardware Enter key-down reaches the listener with a key event instead of a search
        // action.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("https://safesearch.portal.example/search?q=cats", lastLoaded());
    }

    @Test
    public void searchBarButtonTap_togglesSearchBarIconAndKeyboard() {
        start();
        View searchBarBtn = activity.findViewById(R.id.floatingActionButton);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        showPage(HOME);

        tap(searchBarBtn);
        assertEquals(View.VISIBLE, activity.searchLayout.getVisibility());
        assertEquals(R.drawable.close, iconOf(searchBarBtn));
        // Opening the bar also brings up the keyboard, and closing it hides the keyboard again.
        assertTrue(shadowOf(imm).isSoftInputVisible());

        tap(searchBarBtn);
        assertEquals(View.GONE, activity.searchLayout.getVisibility());
        assertEquals(R.drawable.search_icon, iconOf(searchBarBtn));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void dragOnEitherButton_movesItInsteadOfTapping() {
        start();
        showPage(HOME);
        // Each button is dragged in turn. Neither drag may act as a tap, so the bar stays closed
        // and dark mode stays off.
        for (int id : new int[] {R.id.floatingActionButton, R.id.darkModeButton}) {
            View button = activity.findViewById(id);
            float x = button.getX();
            float y = button.getY();
            drag(button);
            assertEquals(x + 100, button.getX(), 0.01);
            assertEquals(y + 50, button.getY(), 0.01);
        }
        assertEquals(View.GONE, activity.searchLayout.getVisibility());
        assertFalse(MainActivity.darkModeOn);
    }

    @Test
    public void darkModeButtonTap_turnsDarkModeOnThenOff() throws Exception {
        start();
        View darkBtn = activity.findViewById(R.id.darkModeButton);
        showPage(HOME);

        tap(darkBtn);
        assertTrue(MainActivity.darkModeOn);
        // One tap turns the WebView's force dark on, swaps in the day icon, shows a toast and
        // injects the dark css.
        assertEquals(WebSettings.FORCE_DARK_ON, forceDark());
        assertEquals(R.drawable.day_mode, iconOf(darkBtn));
        assertEquals("Dark Mode Activated", ShadowToast.getTextOfLatestToast());
        assertEquals(asset("darkPDF.css"), injectedCss());

        showPage(HOME);
        tap(darkBtn);
        assertFalse(MainActivity.darkModeOn);
        assertEquals(WebSettings.FORCE_DARK_OFF, forceDark());
        assertEquals(R.drawable.night_mode, iconOf(darkBtn));
        assertEquals("Light Mode Activated", ShadowToast.getTextOfLatestToast());
        assertEquals(asset("dayPDF.css"), injectedCss());
    }

    @Test
    public void darkModeOnDriveFile_usesCssNotForcedDark() throws Exception {
        start();
        showPage(DRIVE_FILE);
        tap(activity.findViewById(R.id.darkModeButton));
        assertTrue(MainActivity.darkModeOn);
        // On a Drive file, dark mode is carried by css alone and force dark stays off.
        assertEquals(WebSettings.FORCE_DARK_OFF, forceDark());
        assertEquals(asset("darkPDFgdrive.css"), injectedCss());

        showPage(DRIVE_FILE);
        tap(activity.findViewById(R.id.darkModeButton));
        assertEquals(asset("dayPDFgdrive.css"), injectedCss());
    }

    @Test
    public void withoutForceDarkSupport_darkButtonStaysHiddenAndNothingIsForced() {
        // API 28 is below 29, where WebSettings gains setForceDark, so the activity must neither
        // offer nor apply dark mode.
        setSdk(Build.VERSION_CODES.P);
        try {
            // Flags left as if dark mode had been on in an earlier activity; at this level they
            // must not force anything.
            MainActivity.darkModeOn = true;
            MainActivity.firstLoad = false;
            start();
            View darkBtn = activity.findViewById(R.id.darkModeButton);
            client().onPageCommitVisible(activity.webView, HOME);
            assertEquals(View.GONE, darkBtn.getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.floatingActionButton).getVisibility());
            // A resource load must not bring the button back or force dark either.
            client().onLoadResource(activity.webView, HOME + "app.js");
            assertEquals(View.GONE, darkBtn.getVisibility());
            assertEquals(WebSettings.FORCE_DARK_OFF, forceDark());
        } finally {
            setSdk(Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void darkModeAcrossPages_offForBooksDriveAndDocs_backOnForNextPage() {
        // With dark mode already on, the button starts with the day icon, and force dark is
        // applied once a resource loads.
        MainActivity.darkModeOn = true;
        start();
        assertEquals(R.drawable.day_mode, iconOf(activity.findViewById(R.id.darkModeButton)));
        activity.webView.loadUrl(HOME);
        client().onLoadResource(activity.webView, "https://cdn.example/app.js");
        assertEquals(WebSettings.FORCE_DARK_ON, forceDark());

        // Paths under books/, Drive files and Docs pages turn force dark off when they finish
        // loading and set forceDarkNextPage.
        for (String page : new String[] {HOME + "books/owls", DRIVE_FILE, "https://docs.google.com/document/d/x"}) {
            activity.webView.loadUrl(page);
            client().onPageFinished(activity.webView, page);
            assertEquals(page, WebSettings.FORCE_DARK_OFF, forceDark());
            assertTrue(MainActivity.forceDarkNextPage);

            // The next page start restores force dark and clears the flag.
            client().onPageStarted(activity.webView, HOME, null);
            assertEquals(WebSettings.FORCE_DARK_ON, forceDark());
            assertFalse(MainActivity.forceDarkNextPage);
        }

        // A page outside those keeps force dark on and leaves the flag clear.
        activity.webView.loadUrl(HOME);
        client().onPageFinished(activity.webView, HOME);
        assertEquals(WebSettings.FORCE_DARK_ON, forceDark());
        assertFalse(MainActivity.forceDarkNextPage);

        // Turning the static flag off takes effect at the next resource load.
        MainActivity.darkModeOn = false;
        client().onLoadResource(activity.webView, "https://cdn.example/app.js");
        assertEquals(WebSettings.FORCE_DARK_OFF, forceDark());
    }

    @Test
    @Config(shadows = TouchableWebView.class)
    public void pullDownAtTop_reloadsPage_onlyAtTop() {
        start();
        SwipeRefreshLayout swipeRefresh = activity.findViewById(R.id.swiperefresh);
        showPage(HOME);

        // Scrolled down, the scroll listener disables the refresh layout, so a pull reloads
        // nothing.
        activity.webView.scrollTo(0, 500);
        scrolled(swipeRefresh);
        assertFalse(swipeRefresh.isEnabled());
        pull(swipeRefresh);
        assertEquals(0, shadowOf(activity.webView).getReloadInvocations());

        activity.webView.scrollTo(0, 0);
        scrolled(swipeRefresh);
        assertTrue(swipeRefresh.isEnabled());
        pull(swipeRefresh);
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        // The layout keeps refreshing until the activity clears it; the progress test checks that.
        assertTrue(swipeRefresh.isRefreshing());
        assertEquals(View.GONE, activity.findViewById(R.id.floatingActionButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.darkModeButton).getVisibility());

        // Once the activity is stopped, a scroll no longer disables the layout, so it stays
        // enabled at scroll 500.
        controller.stop();
        activity.webView.scrollTo(0, 500);
        scrolled(swipeRefresh);
        assertTrue(swipeRefresh.isEnabled());
    }

    @Test
    @Config(shadows = TouchableWebView.class)
    public void pullOnDriveFile_doesNotRefresh() {
        start();
        SwipeRefreshLayout swipeRefresh = activity.findViewById(R.id.swiperefresh);
        // A Drive file never reloads on a pull, even at the top.
        showPage(DRIVE_FILE);
        pull(swipeRefresh);
        assertEquals(0, shadowOf(activity.webView).getReloadInvocations());
    }

    @Test
    public void backOnHomePage_exitsApp() {
        start();
        int[] exitStatus = {-1};
        SecurityManager before = System.getSecurityManager();
        // Records the status given to System.exit and throws instead, so the JVM running the tests
        // survives. The empty checkPermission lets every other check pass, including restoring the
        // old manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            activity.onBackPressed();
        } finally {
            System.setSecurityManager(before);
        }
        // Back on the home page asks to exit with status 0 and finishes the activity.
        assertEquals(0, exitStatus[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backElsewhere_goesBackInHistory_elseFinishes() {
        start();
        activity.webView.loadUrl("https://en.wikipedia.org/wiki/Owl");
        // Robolectric's WebView keeps no history, so canGoBack is set by hand.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(activity.webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsAndTrackers_getEmptyScript_otherRequestsPass() throws Exception {
        start();
        // A tag manager script gets an empty JavaScript response in place of the real one.
        WebResourceResponse blocked = client().shouldInterceptRequest(activity.webView,
                "https://www.googletagmanager.com/gtag/js?id=G-1");
        assertEquals("text/javascript", blocked.getMimeType());
        // A read() of -1 means the body has no bytes.
        assertEquals(-1, blocked.getData().read());
        // A null response tells the WebView to load the request normally.
        assertNull(client().shouldInterceptRequest(activity.webView, HOME + "app.js"));
    }

    @Test
    public void linkRouting_appsListedSitesAndInAppLinks() {
        start();
        // An ordinary https page is handled inside the WebView: the call returns true, the page
        // loads there, and no activity starts.
        assertTrue(client().shouldOverrideUrlLoading(activity.webView, "https://en.wikipedia.org/wiki/Owl"));
        assertEquals("https://en.wikipedia.org/wiki/Owl", lastLoaded());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // App schemes and the Play Store page leave the WebView as plain VIEW intents, with the
        // URL as data.
        for (String url : new String[] {"whatsapp://send?text=hi", "mailto:a@b.example",
                "https://play.google.com/store/apps/details?id=x"}) {
            assertTrue(client().shouldOverrideUrlLoading(activity.webView, url));
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, sent.getAction());
            assertEquals(url, sent.getDataString());
        }

        String link = "https://kids.example/owls";
        // Other links become a VIEW intent pinned to this app's package; starting the activity
        // with that intent loads the link.
        assertTrue(client().shouldOverrideUrlLoading(activity.webView, link));
        Intent inApp = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuildConfig.APPLICATION_ID, inApp.getPackage());
        assertEquals(link, inApp.getDataString());
        start(inApp);
        assertEquals(link, lastLoaded());
    }

    @Test
    public void appLinkWithoutApp_toastsNotInstalled() {
        start();
        // With checkActivities on, Robolectric fails any start that no installed activity
        // resolves, as a device without the matching app would.
        shadowOf(activity.getApplication()).checkActivities(true);
        // The activity then returns false and shows a toast instead of crashing.
        assertFalse(client().shouldOverrideUrlLoading(activity.webView, "mailto:a@b.example"));
        assertEquals("Application not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageStyling_injectsEachSitesCss() throws Exception {
        start();
        String resource = "https://cdn.example/app.js";
        activity.webView.loadUrl(HOME);
        client().onLoadResource(activity.webView, HOME + "app.js");
        assertEquals(asset("style.css"), injectedCss());

        activity.webView.loadUrl("https://games.famobi.com/owl");
        client().onLoadResource(activity.webView, "https://games.famobi.com/owl/game.js");
        assertEquals(asset("games.css"), injectedCss());

        activity.webView.loadUrl("https://www.bing.com/search?q=owl");
        // The css follows the page URL, not the resource's: the same cdn resource gives different
        // css on each page here.
        client().onLoadResource(activity.webView, resource);
        assertEquals(asset("styleNews.css"), injectedCss());

        activity.webView.loadUrl("https://docs.google.com/document/d/x");
        client().onLoadResource(activity.webView, resource);
        assertEquals(asset("googleDrive.css"), injectedCss());

        // With dark mode on, the portal gets the dark css instead of its usual style.
        MainActivity.darkModeOn = true;
        activity.webView.loadUrl(HOME);
        client().onLoadResource(activity.webView, resource);
        assertEquals(asset("darkPDF.css"), injectedCss());
    }

    @Test
    public void loadError_showsDialog_tryAgainReloadsHomeOnlyWhenOnline() {
        start();
        // A host lookup error hides the WebView and opens a dialog titled Error.
        client().onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", HOME);
        assertEquals(View.GONE, activity.webView.getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // With a network, Try again loads the portal root without its trailing slash and shows the
        // WebView again.
        assertEquals("https://safesearch.portal.example", lastLoaded());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        showPage(HOME);
        client().onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", HOME);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without an active network, Try again loads nothing, so the last load is still the
        // showPage one and the WebView stays hidden.
        assertEquals(HOME, lastLoaded());
        assertEquals(View.GONE, activity.webView.getVisibility());
    }

    @Test
    public void progress_showsWhileLoading_hidesAndStopsRefreshWhenFinished() {
        start();
        View bar = activity.findViewById(R.id.progressBar1);
        SwipeRefreshLayout swipeRefresh = activity.findViewById(R.id.swiperefresh);
        swipeRefresh.setRefreshing(true);
        bar.setVisibility(View.GONE);
        // Any resource load shows the progress bar again.
        client().onLoadResource(activity.webView, HOME + "app.js");
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Finishing the page hides the bar and ends the pull-to-refresh spinner.
        client().onPageFinished(activity.webView, HOME);
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(swipeRefresh.isRefreshing());
    }

    @Test
    public void fullscreenVideo_coversWindowAndRestoresIt() {
        start();
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        View decor = activity.getWindow().getDecorView();
        int uiBefore = decor.getSystemUiVisibility();
        View video = new View(activity);
        boolean[] hidden = {false};

        // Showing a custom view puts it straight on the decor view and sets the fullscreen system
        // UI flag.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertSame(decor, video.getParent());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        // WebChromeClient returns null here by default, so the activity supplies its own poster.
        assertNotNull(chrome.getDefaultVideoPoster());

        // Hiding removes the view, restores the flags it had before, and calls the callback given
        // on show.
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(uiBefore, decor.getSystemUiVisibility());
        assertTrue(hidden[0]);
    }

    @Test
    public void blankPageOnReturn_loadsHome() {
        start();
        activity.webView.loadUrl("about:blank");
        // A blank page found when the activity restarts is replaced by the home page.
        controller.stop().restart();
        assertEquals(HOME, lastLoaded());
    }
}
