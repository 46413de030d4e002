/*
 * Runs the app without a screen to show what it does at startup. Each show() builds and fully
 * starts a MainActivity for one intent, then prints the URL its WebView was last told to load and
 * which of the main views are shown. The launcher start always comes first; an optional VIEW start
 * follows for the link in the url property.
 */
package com.example.acerpc.SafeSearchBrowser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.smiilee.acerpc.safesearchbrowser.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The app's start, not a test: Robolectric plays Android, starting MainActivity from the launcher and then,
// when -Durl=<link> is given, with a VIEW intent for that link, as another app would send it.
// Run: mvn -q test -Dtest=Start [-Durl=<link>]
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        show(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        String link = System.getProperty("url");
        if (link != null) {
            show(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

    private static void show(Intent intent) {
        // Each call builds a fresh activity, but MainActivity's static flags are not reset between
        // calls, so the VIEW start runs with firstLoad already cleared by the launcher start.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        System.out.println(intent.getAction() + " -> loaded " + shadowOf(activity.webView).getLastLoadedUrl());
        StringBuilder shown = new StringBuilder("  shown:");
        for (int id : new int[] {R.id.webview, R.id.slayout, R.id.progressBar1, R.id.floatingActionButton, R.id.darkModeButton}) {
            // isShown is true only when the view and all its ancestors are visible and attached to
            // a window.
            if (activity.findViewById(id).isShown()) {
                // Prints the id's resource entry name, such as floatingActionButton.
                shown.append(' ').append(activity.getResources().getResourceEntryName(id));
            }
        }
        System.out.println(shown);
    }
}
