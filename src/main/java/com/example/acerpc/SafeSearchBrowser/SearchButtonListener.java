/*
 * When the button is clicked, turns the search field's text into a portal search URL and loads it
 * in the activity's WebView.
 */
package com.example.acerpc.SafeSearchBrowser;

import android.view.View;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

// Search button: opens the portal's search for the words in the search input
public final class SearchButtonListener implements View.OnClickListener {

    private final MainActivity activity;
    private final EditText searchInput;

    public SearchButtonListener(MainActivity activity, EditText searchInput) {
        this.activity = activity;
        this.searchInput = searchInput;
    }

    @Override
    public void onClick(View v) {
        String words = searchInput.getText().toString().trim();
        // Text made only of spaces is empty after trim, so nothing loads and the current page
        // stays.
        if (words.isEmpty()) {
            return;
        }
        try {
            // URLEncoder does form encoding: the text "safe owls & cats" becomes
            // safe+owls+%26+cats.
            activity.webView.loadUrl("https://safesearch.portal.example/search?q=" + URLEncoder.encode(words, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
