/*
 * Handles editor actions from the search field. A search, go or done action, or a hardware Enter
 * press, runs the same search as the button, then hides the search layout and the keyboard and
 * resets the toggle button's icon. Any other action is returned unhandled, so the field keeps its
 * default behavior.
 */
package com.example.acerpc.SafeSearchBrowser;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.smiilee.acerpc.safesearchbrowser.R;

// Keyboard's search, go, done or Enter key: runs the search and closes the search bar
public final class SearchKeyListener implements TextView.OnEditorActionListener {

    private final MainActivity activity;
    private final EditText searchInput;
    private final FloatingActionButton searchBarBtn;

    public SearchKeyListener(MainActivity activity, EditText searchInput, FloatingActionButton searchBarBtn) {
        this.activity = activity;
        this.searchInput = searchInput;
        this.searchBarBtn = searchBarBtn;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A hardware Enter arrives with a KeyEvent. Counting only its key-down keeps the key-up
        // from searching a second time.
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (actionId != EditorInfo.IME_ACTION_SEARCH && actionId != EditorInfo.IME_ACTION_GO
                && actionId != EditorInfo.IME_ACTION_DONE && !enter) {
            return false;
        }
        // Reuses the button's logic, so blank input is still skipped, though the bar below still
        // closes.
        new SearchButtonListener(activity, searchInput).onClick(v);
        activity.searchLayout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // The search icon goes with a closed bar; the toggle button shows the close icon while the
        // bar is open.
        searchBarBtn.setImageResource(R.drawable.search_icon);
        return true;
    }
}
