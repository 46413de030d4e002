/*
 * Runs a single-WebView browser that opens a shared http or https link or the home page, with two
 * draggable floating buttons: one toggles a search panel, the other switches between light and
 * dark. Dark state lives in static flags that the page client reads: onPageStarted turns forced
 * dark back on when forceDarkNextPage is set, onLoadResource keeps the button icon and the forced
 * dark setting in step with the flags and injects asset stylesheets, and onPageFinished turns
 * forced dark off on book, Drive file and Docs pages while setting forceDarkNextPage. The page
 * client also blanks a fixed list of ad and tracking scripts and decides which links go to other
 * apps. Pull-to-refresh is allowed only at the top of the page, through a scroll listener added in
 * onStart and removed in onStop, plus a WebView touch listener. A chrome client shows fullscreen
 * page elements over the whole window.
 */
package com.example.acerpc.SafeSearchBrowser;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.smiilee.acerpc.safesearchbrowser.BuildConfig;
import com.smiilee.acerpc.safesearchbrowser.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * Implements View.OnClickListener, but its onClick body is empty; every button action is wired in
 * onCreate through touch listeners and listener objects. The three static flags outlive any single
 * instance of this activity, so a recreated activity in the same process starts from the previous
 * dark mode and first-load state.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    // Initializing swipe refresh reload
    public SwipeRefreshLayout swipeRefresh;
    // Initializing webview
    public WebView webView;
    // Vertical drag distance on the webview
    public double dragY;
    // Initializing scroll change listener
    public ViewTreeObserver.OnScrollChangedListener scrollListener;
    // Initializing search div
    public RelativeLayout searchLayout;
    // Keep track of dark mode
    public static boolean darkModeOn;
    // Whether the home page still has to be loaded
    public static boolean firstLoad = true;
    // force to turn on or off forced dark mode based on state of page being loaded
    public static boolean forceDarkNextPage = false;

    /**
     * Injects an asset stylesheet only when the WebView's current URL contains the given
     * substring, so callers can try several sites in a row and only the matching ones apply. The
     * file bytes are Base64-encoded with NO_WRAP so they fit in one single-quoted JavaScript
     * string, then decoded in the page with atob and appended to head as a new style element. Each
     * call adds another style element and nothing here removes older ones, so later sheets win
     * over earlier rules of equal specificity.
     */
    public static void injectCss(MainActivity act, String url, String css) {
        // getUrl() can be null before any page has loaded, and this check sits outside the try
        // block, so every caller wraps its injectCss calls in its own try/catch.
        if (act.webView.getUrl().contains(url)) {
            try {
                // Setting custom css file
                InputStream inputStream = act.getAssets().open(css);
                // Gather byte length
                byte[] buffer = new byte[inputStream.available()];
                // Read file
                inputStream.read(buffer);
                // Close file
                inputStream.close();
                // Encode css
                String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
                // Inject css
                act.webView.loadUrl("javascript:(function() {"
                        + "var parent = document.getElementsByTagName('head').item(0);"
                        + "var style = document.createElement('style');"
                        + "style.type = 'text/css';"
                        // Loading custom css
                        + "style.innerHTML = window.atob('" + encoded + "');"
                        // Adding the style to the page head
                        + "parent.appendChild(style)" + "})()");
            } catch (Exception e) {
                // A missing asset or a read failure is only printed, so the page is simply left
                // without that style.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling has three tiers: on the home page the whole task is finished and the
        // process is ended; elsewhere the WebView history is used first; only when there is no
        // history does the default dispatcher handle the press.
        try {
            // Exit app when on the home page
            String currentUrl = webView.getUrl();
            // Uses equals, not contains, so only the exact home URL with its trailing slash exits,
            // and a deeper page on the same site goes back through history instead.
            if (currentUrl != null && (currentUrl.equals("https://safesearch.portal.example/"))) {
                finishAffinity();
                // Ending the process also resets the static flags, so the next launch starts in
                // light mode with firstLoad true again.
                System.exit(0);
            } else if (webView.canGoBack()) {
                // Return back from webView history
                webView.goBack();
            } else {
                // Accept exit request
                getOnBackPressedDispatcher().onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null)
                return netInfo.isConnected();
        }
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Accepts only the http and https schemes, compared case-insensitively, so null intent data or
     * any other scheme falls through to loading the home page in onCreate.
     */
    private static boolean isWebUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    // Runs when app is started
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Calling the super class's onCreate
        super.onCreate(savedInstanceState);
        // Both floating buttons are hidden just below and stay hidden until onPageCommitVisible
        // shows them once a page is drawn.
        setContentView(R.layout.activity_main);

        /****** INITIALIZING COMPONENTS ******/
        // Initializing swipe refresh reload
        swipeRefresh = findViewById(R.id.swiperefresh);
        // Initializing dark mode button
        FloatingActionButton darkBtn = findViewById(R.id.darkModeButton);
        // Initializing search bar button
        FloatingActionButton searchBarBtn = findViewById(R.id.floatingActionButton);
        // Hiding search bar button
        searchBarBtn.setVisibility(View.GONE);
        // Hiding dark mode button
        darkBtn.setVisibility(View.GONE);
        // Initializing webView
        webView = findViewById(R.id.webview);
        // Initializing search button
        Button searchBtn = findViewById(R.id.button1);
        // Initializing search input
        EditText searchInput = findViewById(R.id.editTextInput);
        // Getting intent value
        Intent intent = getIntent();
        // Holds the link the app was opened with, if any; it is checked by isWebUri before it is
        // loaded.
        Uri fromshare = intent.getData();

        /****** SETTING WEBVIEW SETTINGS ******/
        // Enable zoom in webview
        webView.getSettings().setSupportZoom(true);
        // Enable zoom in controls
        webView.getSettings().setBuiltInZoomControls(true);
        // Hide zoom control
        webView.getSettings().setDisplayZoomControls(false);
        // Allowing cookies
        CookieManager.getInstance().setAcceptCookie(true);
        // Enabling cache
        webView.getSettings().setAppCacheEnabled(true);
        // Initializing settings
        WebSettings webSettings = webView.getSettings();
        // Fullscreen mode & functionality
        webView.setWebChromeClient(new MainActivity.FullscreenChromeClient());

        // Enabling password saving
        webView.getSettings().setSavePassword(true);
        // Enabling form data saving
        webView.getSettings().setSaveFormData(true);
        // Loading images
        webView.getSettings().setLoadsImagesAutomatically(true);
        // Disabling geolocation
        webView.getSettings().setGeolocationEnabled(false);
        // Enhancing rendering quality
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Enabling javascript
        webSettings.setJavaScriptEnabled(true);
        // Enabling web storage support
        webView.getSettings().setDomStorageEnabled(true);
        // Using default web caching
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Check if Android version is KitKat or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // If so enable hardware acceleration (Mainly for game functionality)
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // If not, only use software rendering
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Enable Safe Browsing checks
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            // Warning of dangerous pages
            webView.getSettings().setSafeBrowsingEnabled(true);
        // MIXED CONTENT must be in compatibility mode too for games
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Allow videos to play without a user gesture
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Handling share intent
        if (isWebUri(fromshare)) {
            // A shared web link wins over the home page and leaves firstLoad unchanged, so a later
            // creation without a link still takes the first-load branch.
            webView.loadUrl(String.valueOf(fromshare));
        } else if (firstLoad) {
            // Only the first creation in this process clears forceDarkNextPage, so the home page
            // does not start dark because of an earlier book, Drive or Docs page.
            webView.loadUrl("https://safesearch.portal.example/");
            // Reset forced dark state for the home page
            forceDarkNextPage = false;
            firstLoad = false;
        } else {
            // Later creations load the same home page but keep both dark flags as they were, so
            // the block below can restore dark mode.
            webView.loadUrl("https://safesearch.portal.example/");
        }
        // Setting dark mode button //
        int img;
        // Puts the saved dark state back on this WebView: forced dark is a per-WebView setting, so
        // it must be applied again to each new instance even though the static flags already say
        // dark. Either flag counts as dark here.
        if (darkModeOn == false && forceDarkNextPage == false) {
            img = R.drawable.night_mode;
        } else {
            // On devices without forced dark support the button stays hidden and only the injected
            // stylesheets can darken pages.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                // Turning on forced dark mode
                WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
            } else {
                // If forced dark mode isnt supported by device, dark mode button is hidden
                darkBtn.setVisibility(View.GONE);
            }
            // The day icon means the button will switch back to light on the next tap.
            img = R.drawable.day_mode;
        }
        // Sets logo for dark mode button
        darkBtn.setImageResource(img);


        // Initializing progressBar
        ProgressBar progressBar = findViewById(R.id.progressBar1);
        // Setting color
        progressBar.getIndeterminateDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);

        // Initializing search div
        searchLayout = findViewById(R.id.slayout);
        // The search button and keyboard listeners receive this activity and the input field; the
        // refresh listener further down receives both floating buttons.
        searchBtn.setOnClickListener(new SearchButtonListener(this, searchInput));

        // Detect enter/done button click in keyboard input
        searchInput.setOnEditorActionListener(new SearchKeyListener(this, searchInput, searchBarBtn));

        // Listen for click and drag events on search bar button
        searchBarBtn.setOnTouchListener(new View.OnTouchListener() {
            // Tells a tap from a drag on the search button. dX and dY keep the offset between the
            // button's corner and the finger so the button follows the finger without jumping to
            // it.
            long startTime = 0;
            float dX;
            float dY;
            float downX;
            // A touch counts as a tap only if it ends within 1000 ms and has moved less than 10
            // pixels horizontally; vertical movement is not part of the test.
            final int MAX_CLICK_DURATION = 1000;   //Miliseconds
            final int MAX_CLICK_DISTANCE = 10;
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getActionMasked()) {   //Get event
                    case MotionEvent.ACTION_DOWN:
                        startTime = Calendar.getInstance().getTimeInMillis();
                        // Example: button at x=500 and finger at raw x=520 gives dX=-20; moving
                        // the finger to 700 then places the button at 680, keeping the same grip
                        // point.
                        dX = view.getX() - motionEvent.getRawX();
                        dY = view.getY() - motionEvent.getRawY();
                        downX = motionEvent.getRawX();

                        // Returning true on DOWN claims the gesture, so the later UP and MOVE
                        // events are delivered to this listener.
                        return true;
                    case MotionEvent.ACTION_UP: //Do what should occur on UP
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startTime;
                        if((Math.abs(motionEvent.getRawX()-downX)<MAX_CLICK_DISTANCE) && (clickDuration < MAX_CLICK_DURATION)) {   //If click
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            int img = R.drawable.close;
                            // Toggles the search panel: if it is showing, it is hidden, the
                            // keyboard is dismissed and the icon becomes search; otherwise it is
                            // shown, focused, the keyboard is requested and the icon becomes
                            // close.
                            if (searchLayout.getVisibility() == View.VISIBLE) {
                                img = R.drawable.search_icon;
                                searchLayout.setVisibility(View.GONE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            } else {
                                searchLayout.setVisibility(View.VISIBLE);
                                searchInput.requestFocus();
                                imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
                            }
                            // Sets floating action button logo
                            searchBarBtn.setImageResource(img);
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The button only moves once the finger is more than 10 pixels away
                        // horizontally from where it went down, so jitter during a tap does not
                        // shift it; a purely vertical drag never moves it.
                        if(Math.abs(motionEvent.getRawX()-downX)>MAX_CLICK_DISTANCE) {
                            view.setX(motionEvent.getRawX() + dX);
                            view.setY(motionEvent.getRawY() + dY);
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });

        // Listen for swipe down to refresh
        swipeRefresh.setOnRefreshListener(new RefreshListener(this, searchBarBtn, darkBtn));

        // Listen for touch event on webview (for disabling swipe down refresh when scrolled down enough)
        webView.setOnTouchListener(new View.OnTouchListener() {
            // Raw Y of the finger where the current touch on the page began.
            float y2;

            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {   //Get event
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Every new touch turns pull-to-refresh off first, so the page scrolls
                        // normally unless the pull qualifies in the MOVE case.
                        swipeRefresh.setEnabled(false);
                        y2 = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        dragY = event.getRawY() - y2;
                        // Refresh is enabled again only after a downward pull of more than 800
                        // pixels while the page is scrolled to the top. Example: down at y=200 and
                        // a move to y=1100 gives dragY=900, which qualifies; the same pull from a
                        // page scrolled down does not.
                        if (dragY > 800 && webView.getScrollY() == 0) {
                            String currentUrl = webView.getUrl();
                            if (currentUrl != null) {
                                // Checking specific words in URL
                                boolean isThereFile = currentUrl.contains("drive.google.com/file/d");
                                // Drive file and Docs pages keep refresh off even after a long
                                // pull from the top.
                                boolean docPage = currentUrl.contains("docs.google.com/");
                                // Enabling swipe refresh unless on a Drive file or Docs page
                                swipeRefresh.setEnabled(((!isThereFile) && (!docPage)));
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returning false lets the WebView still receive and handle every touch itself;
                // this listener only observes.
                return false;
            }
        });

        // Detect click or drag events on dark mode button
        darkBtn.setOnTouchListener(new View.OnTouchListener() {
            // Same tap-versus-drag logic as the search button: a tap under 1000 ms with less than
            // 10 pixels of horizontal travel toggles the theme, larger horizontal movement drags
            // the button.
            long startTime = 0;
            float dX;
            float dY;
            float downX;
            final int MAX_CLICK_DURATION = 1000;   //Miliseconds
            final int MAX_CLICK_DISTANCE = 10;
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getActionMasked()) {   //Get event
                    case MotionEvent.ACTION_DOWN:
                        startTime = Calendar.getInstance().getTimeInMillis();
                        dX = view.getX() - motionEvent.getRawX();
                        dY = view.getY() - motionEvent.getRawY();
                        downX = motionEvent.getRawX();

                        return true;
                    case MotionEvent.ACTION_UP: //Do what should occur on UP
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startTime;
                        if((Math.abs(motionEvent.getRawX()-downX)<MAX_CLICK_DISTANCE) && (clickDuration < MAX_CLICK_DURATION)) {   //If click

                            // Switching to dark: forced dark is applied only off book, Drive file
                            // and Docs pages, which get dark stylesheets instead. Each injectCss
                            // call checks its own URL substring, so at most the matching ones take
                            // effect.
                            if (darkModeOn == false) {
                                try {
                                    // Getting current page url
                                    String currentUrl = webView.getUrl();
                                    // Check if current page is a book page
                                    boolean books = currentUrl.contains("safesearch.portal.example/books");
                                    // Checking specific words in URL
                                    boolean isThereFile = currentUrl.contains("drive.google.com/file/d");
                                    // A null current URL throws on contains here, which skips the
                                    // rest of this branch, so the icon, the flag and the toast
                                    // stay in the light state.
                                    boolean docPage = currentUrl.contains("docs.google.com/");
                                    // If feature is supported
                                    if (books || isThereFile || docPage || (!WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK))) {
                                        // Nothing
                                    } else {
                                        // Turning on forced dark mode
                                        WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                                    }
                                    //Inserting css
                                    injectCss(MainActivity.this,"safesearch.portal.example", "darkPDF.css");

                                    // Drive files and Docs share one dark stylesheet; the two
                                    // calls differ only in the URL part they match.
                                    injectCss(MainActivity.this,"drive.google.com/file/d", "darkPDFgdrive.css");

                                    injectCss(MainActivity.this,"docs.google.com/", "darkPDFgdrive.css");

                                    // Sets logo for dark mode button
                                    darkBtn.setImageResource(R.drawable.day_mode);
                                    //Sets dark mode bool value
                                    darkModeOn = true;
                                    // Shown only after the flag is set, so the message always
                                    // matches the new state.
                                    Toast.makeText(getApplicationContext(), "Dark Mode Activated", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Switching to light: forced dark is turned off only where
                                // supported, then the flag and icon change before any CSS is
                                // injected, so a failure while injecting still leaves light mode
                                // recorded.
                                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                                    // Turning off forced dark mode
                                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                                }
                                // Sets logo for dark mode button
                                darkBtn.setImageResource(R.drawable.night_mode);
                                //Sets dark mode bool value
                                darkModeOn = false;
                                // The light stylesheets are appended after the earlier dark ones,
                                // overriding them through document order rather than removing
                                // them.
                                try {
                                    //Setting custom css
                                    injectCss(MainActivity.this,"safesearch.portal.example", "dayPDF.css");
                                    injectCss(MainActivity.this,"drive.google.com/file/d", "dayPDFgdrive.css");
                                    injectCss(MainActivity.this,"docs.google.com/", "dayPDFgdrive.css");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Toast.makeText(getApplicationContext(), "Light Mode Activated", Toast.LENGTH_SHORT).show();
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if(Math.abs(motionEvent.getRawX()-downX)>MAX_CLICK_DISTANCE) {
                            view.setX(motionEvent.getRawX() + dX);
                            view.setY(motionEvent.getRawY() + dY);
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });

        // Handling page loading
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs once a page has loaded: hides the progress bar, stops the refresh spinner
                // and, in dark mode, re-applies the Drive and Docs dark stylesheets, which are
                // needed on each load because a new document starts without injected styles.
                super.onPageFinished(view, url);
                // Hide progress bar
                progressBar.setVisibility(View.GONE);
                // Stop the refresh indicator
                swipeRefresh.setRefreshing(false);
                if (darkModeOn == true) {
                    // Getting current page url
                    String currentUrl = webView.getUrl();
                    // Checking specific words in URL
                    boolean isThereFile = currentUrl.contains("drive.google.com/file/d");
                    // Book, Drive file and Docs pages end up with forced dark off, and
                    // forceDarkNextPage is set so that onPageStarted turns forced dark back on as
                    // soon as the next page begins.
                    boolean books = currentUrl.contains("safesearch.portal.example/books");
                    // Check if current page is a drive doc page
                    boolean docPage = currentUrl.contains("docs.google.com/");
                    try {
                        // Adding css to gDrive Files whenever theyre opened
                        injectCss(MainActivity.this,"drive.google.com/file/d", "darkPDFgdrive.css");

                        // Correcting gDrive docs
                        injectCss(MainActivity.this,"docs.google.com/", "darkPDFgdrive.css");

                        // If feature is supported
                        if ((!WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) || (!(books || isThereFile || docPage))) {
                            // Nothing
                        } else {
                            // Turning off forced dark mode
                            WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                            // Turn forced dark mode back on for the next page
                            forceDarkNextPage = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Consumes forceDarkNextPage: forced dark is restored at the start of the next
                // navigation and the flag is cleared so this fires once per exempt page.
                if (forceDarkNextPage == true && (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK))) {
                    // Turning on forced dark mode
                    WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);
                    forceDarkNextPage = false;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the WebView stops, steps back if it has history, is hidden, and
                // an error dialog offers a retry.
                try {
                    // Stop the loading process
                    view.stopLoading();
                    // Go back to the previous page if possible
                    if (view.canGoBack()) {
                        view.goBack();
                    }
                    // Hide webview
                    webView.setVisibility(View.GONE);
                    // Display error pop up
                    AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                    alertDialog.setTitle("Error");
                    alertDialog.setMessage("Check your internet connection and try again.");
                    // The retry button reloads the home site and shows the WebView only when
                    // isOnline reports a connection; otherwise the dialog just closes and the
                    // WebView stays hidden.
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Try Again",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Return to the homepage
                                    if (isOnline(getBaseContext())) {
                                        // Return to the homepage
                                        webView.loadUrl("https://safesearch.portal.example");
                                        // Make the webview visible
                                        webView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                    alertDialog.show();
                    super.onReceivedError(view, errorCode, description, failingUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Compares each requested URL with a fixed list of ad, analytics and tracking
                // patterns, some by suffix and some by substring anywhere in the URL. Any match is
                // answered locally, so the request never reaches the network.
                if(url.endsWith("async-ads.js") ||
                        url.endsWith("analytics.js") ||
                        url.contains("analytics.yahoo.com") ||
                        url.contains("advertising.com/sp.js") ||
                        url.contains("doubleclick.net") ||
                        url.contains("adservice.google.com") ||
                        url.endsWith("dfpAds.js") ||
                        url.endsWith("chartbeat.js") ||
                        url.contains("ad.crwdcntrl.net") ||
                        url.contains("google.com/insights/consumersurveys/async_survey?site=") ||
                        url.endsWith("fbevents.js") ||
                        url.contains("googletagservices.com") ||
                        url.endsWith("moatad.js") ||
                        url.contains("contextual.media.net") ||
                        url.contains("static.adsafeprotected.com") ||
                        url.contains("hbx.media.net") ||
                        url.contains("googlesyndication.com") ||
                        url.contains("metrics.api.drift.com") ||
                        url.contains("googletagmanager.com/gtag/js") ||
                        url.contains("certify-js.alexametrics.com/atrk.js") ||
                        url.contains("adservice.google") ||
                        url.contains("disqus-com.videoplayerhub.com/videoloader.js") ||
                        url.contains("referrer.disqus.com") ||
                        url.contains("biddr.brealtime.com") ||
                        url.contains("s-onetag.com") ||
                        url.contains("cdn.viglink.com/api/vglnk.js") ||
                        url.contains("analytics.mailmunch.co") ||
                        url.endsWith("mailmunch-pairing.js") ||
                        url.contains("youtube.com/api/stats/qoe?") ||
                        url.contains("i.ytimg.com/generate_204") ||
                        url.contains("googlevideo.com/generate_204") ||
                        url.contains("ads/adfuel/adfuel") ||
                        url.endsWith("/statistics/statistics.php") ||
                        url.endsWith("moatframe.js") ||
                        url.contains("api.github.com/_private/browser/stats") ||
                        url.contains("google.com/gen_204?") ||
                        url.contains("google.com/client_204?") ||
                        url.contains("youtube.com/csi_204?") ||
                        url.contains("youtube.com/youtubei/v1/log_event?") ||
                        url.contains("google.com/dssw.js") ||
                        url.contains("news.google.com/_/v") ||
                        url.contains("google.com/_/DotsSplashUi/browserinfo") ||
                        url.endsWith("amp-ad-network-doubleclick-impl-0.1.js") ||
                        url.endsWith("amp-ad-0.1.js") ||
                        url.endsWith("amp-analytics-0.1.js") ||
                        url.endsWith("amp-geo-0.1.js") ||
                        url.endsWith("amp-sticky-ad-1.0.js") ||
                        url.contains("sb.scorecardresearch.com") ||
                        url.endsWith("amp-ad-latest.js")) {
                    // An empty UTF-8 body typed as JavaScript gives the page's script element a
                    // response that runs nothing.
                    return new WebResourceResponse("text/javascript", "UTF-8", new ByteArrayInputStream("".getBytes(StandardCharsets.UTF_8)));
                }
                // Every other request gets the base class handling; WebViewClient's default
                // returns null, which lets the WebView fetch the resource itself.
                return super.shouldInterceptRequest(view, url);
            }

            // Returning true means this method took the navigation and the WebView does not load
            // the URL itself; false lets the WebView load it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Listens for whatsapp click event in browser
                if (url.startsWith("whatsapp")) {
                    try {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(getApplicationContext(), "Application not installed", Toast.LENGTH_LONG).show();
                    }
                } else if (url.startsWith("mailto:")) {
                    try {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(getApplicationContext(), "Application not installed", Toast.LENGTH_LONG).show();
                    }
                } else if (url.contains("play.google.com/store/apps")) {
                    try {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(getApplicationContext(), "Application not installed", Toast.LENGTH_LONG).show();
                    }
                } else if (url.contains("https://www.google.com/url?client=internal-element-cse") ||
                        url.contains("https://en.wikipedia.org/wiki/") ||
                        url.contains("https://www.youtube.com/") ||
                        url.contains("https://www.facebook.com/") ||
                        url.contains("https://news.google.com/")) {
                    try {
                        webView.loadUrl(url);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Handling in-app browsing
                    try {
                        // Every other link becomes an ACTION_VIEW intent limited to this app's own
                        // package, so it opens through one of this app's activities rather than an
                        // outside browser.
                        Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                                .setPackage(BuildConfig.APPLICATION_ID);
                        startActivity(newIntent);
                        Log.d("ContentValues", "newIntent: " + url);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached only when one of the handlers above threw or found no app.
                return false;
            }

            // Runs when the page loads resources
            @Override
            public void onLoadResource(WebView wView, String url) {
                // Runs for every resource a page requests, so this work repeats many times per
                // page: it updates the progress bar, keeps the dark button icon and forced dark
                // setting in step with the flags, and injects stylesheets.
                super.onLoadResource(wView, url);
                // getProgress runs from 0 to 100; anything below 100 keeps the bar visible.
                if (webView.getProgress() < 100) {
                    // Show progress bar while loading
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    // Hide progress bar when loaded
                    progressBar.setVisibility(View.GONE);
                }
                try {
                    // Getting current page url
                    String currentUrl = webView.getUrl();
                    // Checking specific words in URL
                    boolean safesearchpage = currentUrl.contains("portal.example");
                    boolean isThereFile = currentUrl.contains("drive.google.com/file/d");
                    boolean docPage = currentUrl.contains("docs.google.com/");
                    // This book check includes the https scheme, while the book checks in the dark
                    // button and onPageFinished match the same path without it.
                    boolean books = currentUrl.contains("https://safesearch.portal.example/books");
                    // Updating dark mode button and forced dark mode
                    int img;
                    // Either flag means dark: forced dark is turned on except on book, Drive file
                    // and Docs pages, and without device support the dark button is hidden.
                    // Because forceDarkNextPage also counts, an exempt page that just set it keeps
                    // the day icon.
                    if (darkModeOn == true || forceDarkNextPage == true) {
                        img = R.drawable.day_mode;
                        // Check if force dark is supported, if it isnt, hide the dark mode button
                        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                            if (!(books || isThereFile || docPage)){
                                // Turning on forced dark mode
                            WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_ON);}
                        } else {
                            // If forced dark mode isnt supported by device, dark mode button is hidden
                            darkBtn.setVisibility(View.GONE);
                        }
                    } else {
                        // Light mode forces forced dark off on every resource, undoing any earlier
                        // setting left on this WebView.
                        img = R.drawable.night_mode;
                        // Make sure forced dark mode is off
                        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                            // Turning off forced dark mode
                            WebSettingsCompat.setForceDark(webView.getSettings(), WebSettingsCompat.FORCE_DARK_OFF);
                        }
                    }
                    // Sets logo for dark mode button
                    darkBtn.setImageResource(img);


                    // To modify search when user searches on another site
                    try {
                        // Search-site styling is tried only away from the home site, Drive files
                        // and Docs. Each injectCss call matches its word anywhere in the URL, so a
                        // URL containing several of these words gets the same stylesheet more than
                        // once.
                        if ((!safesearchpage) && (!isThereFile) && (!docPage)) {
                            // Change css if its google, yahoo, etc
                            injectCss(MainActivity.this,"google", "styleNews.css");

                            injectCss(MainActivity.this,"duckduckgo", "styleNews.css");

                            injectCss(MainActivity.this,"bing", "styleNews.css");

                            injectCss(MainActivity.this,"yahoo", "styleNews.css");

                            injectCss(MainActivity.this,"yandex", "styleNews.css");

                            injectCss(MainActivity.this,"aol", "styleNews.css");

                            injectCss(MainActivity.this,"baidu", "styleNews.css");

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Adding css everytime a gDrive PDF is opened
                    injectCss(MainActivity.this,"drive.google.com", "googleDrive.css");

                    // Changing UI for google docs
                    injectCss(MainActivity.this,"docs.google.com/", "googleDrive.css");

                    // Adding site and games css
                    loadSiteCss(url);
                    // Both this call and loadSiteCss just above test the resource URL passed in,
                    // not the page URL, so a home-site or game resource requested by any page
                    // triggers the injection.
                    loadGamesCss(url);
                    // In dark mode the home-site dark stylesheet is injected again on every
                    // resource, so content added while loading is also styled.
                    if (darkModeOn == true) {
                        try {
                            // Adding custom css to style pdf files in dark mode
                            injectCss(MainActivity.this,"safesearch.portal.example", "darkPDF.css");
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                // Allow floating action button to be visible
                searchBarBtn.setVisibility(View.VISIBLE);
                // Fires when the new page is first drawn; the search button is always shown here
                // and the dark button only when forced dark is supported, so the buttons stay
                // hidden until a page is drawn.
                super.onPageCommitVisible(view, url);
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    // Allow dark mode button to be visible
                    darkBtn.setVisibility(View.VISIBLE);
                }
            }

            // Same inline injection as injectCss, but keyed on the given resource URL and always
            // reading the games stylesheet.
            public final void loadGamesCss(String url) {
                //Adding custom css for games
                if (url.contains("famobi.com")) {
                    // Use CSS styling every time famobi games are loaded
                    try {
                        // Setting custom css file
                        InputStream inputStream = getAssets().open("games.css");
                        // Gather byte length
                        byte[] buffer = new byte[inputStream.available()];
                        // Read file
                        inputStream.read(buffer);
                        // Close file
                        inputStream.close();
                        // Encode css
                        String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
                        // Inject css
                        webView.loadUrl("javascript:(function() {"
                                + "var parent = document.getElementsByTagName('head').item(0);"
                                + "var style = document.createElement('style');"
                                + "style.type = 'text/css';"
                                // Loading custom css
                                + "style.innerHTML = window.atob('" + encoded + "');"
                                // Adding the style to the page head
                                + "parent.appendChild(style)" + "})()");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Same inline injection as injectCss, keyed on the given resource URL and always
            // reading the home-site stylesheet.
            public final void loadSiteCss(String url) {
                // Loading site css
                if (url.contains("portal.example")) {
                    try {
                        // Setting custom css file
                        InputStream inputStream = getAssets().open("style.css");
                        // Gather byte length
                        byte[] buffer = new byte[inputStream.available()];
                        // Read file
                        inputStream.read(buffer);
                        // Close file
                        inputStream.close();
                        // Encode css
                        String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
                        // Inject css
                        webView.loadUrl("javascript:(function() {"
                                + "var parent = document.getElementsByTagName('head').item(0);"
                                + "var style = document.createElement('style');"
                                + "style.type = 'text/css';"
                                // Loading custom css
                                + "style.innerHTML = window.atob('" + encoded + "');"
                                // Adding the style to the page head
                                + "parent.appendChild(style)" + "})()");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // Listen for scroll change (for swipe down to refresh)
    private class ScrollTopListener implements ViewTreeObserver.OnScrollChangedListener {
        /**
         * Keeps refresh usable only at the very top: any vertical scroll turns it off and
         * returning to scrollY 0 turns it on. It works alongside the WebView touch listener, which
         * sets the same flag on touch events.
         */
        public void onScrollChanged() {
            if (webView.getScrollY() == 0) {
                // If the user is back at the top enable swipe refresh
                swipeRefresh.setEnabled(true);
            } else {
                // Otherwise disabled it
                swipeRefresh.setEnabled(false);
            }
        }
    }

    // Runs when app becomes visible
    @Override
    public void onStart() {
        // Creates and registers a new scroll listener each time the activity becomes visible;
        // onStop removes this same instance, so the field has to hold it between the two calls.
        try {
            // Adding scroll listener
            scrollListener =new ScrollTopListener();
            // Actually adding scroll listener
            swipeRefresh.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
            // Reloading safesearch page if there isn't a page to reload to
            String urlPage = webView.getUrl();
            // A blank page or the literal null host is replaced by the home page; a null URL is
            // left as it is.
            if (urlPage != null && (urlPage.equals("http://null/") || urlPage.equals("about:blank"))) {
                // Return to the homepage
                webView.loadUrl("https://safesearch.portal.example/");
            }
            super.onStart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Runs when app is no longer visible
    @Override
    public void onStop() {
        // Disabling scroll listener when app isnt in focus
        swipeRefresh.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onStop();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows a page's fullscreen element, such as a video, by adding the supplied view over the
     * entire decor view and entering immersive mode. It saves the previous UI flags and
     * orientation so onHideCustomView can put them back. A non-null customView means fullscreen is
     * active.
     */
    public class FullscreenChromeClient extends WebChromeClient {
        public View customView;
        public int savedOrientation;
        public int savedUiVisibility;
        public WebChromeClient.CustomViewCallback customViewCallback;


        @Override
        public Bitmap getDefaultVideoPoster() {
            // No poster is supplied while nothing is fullscreen, and null lets WebView use its own
            // default; during fullscreen a play icon drawable is decoded.
            if (customView == null) {
                return null;
            }
            return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_play_circle_outline_white_48px);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second show request while a view is already up closes the current one instead of
            // stacking another view on top.
            if (customView != null) {
                onHideCustomView();
                return;
            }
            customView = view;
            // The UI flags and orientation are saved before anything changes, and onHideCustomView
            // restores both.
            savedUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
            savedOrientation = getRequestedOrientation();
            customViewCallback = callback;
            ((FrameLayout) getWindow().getDecorView()).addView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            // Sticky immersive mode hides the status and navigation bars; a swipe from the edge
            // shows them briefly and they hide again on their own.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                            View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }

        @Override
        public void onHideCustomView() {
            ((FrameLayout) getWindow().getDecorView()).removeView(customView);
            customView = null;
            getWindow().getDecorView().setSystemUiVisibility(savedUiVisibility);
            setRequestedOrientation(savedOrientation);
            // Tells WebView the fullscreen view has been removed so the page can return to its
            // inline content; the callback is then dropped.
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }

    }

}
