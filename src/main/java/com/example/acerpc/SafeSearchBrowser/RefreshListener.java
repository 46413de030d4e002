/*
 * Handles a pull-to-refresh on the swipe layout by hiding both floating buttons and reloading the
 * activity's WebView. It reaches the WebView through MainActivity's webView field, so that field
 * must be set before any refresh fires.
 */
package com.example.acerpc.SafeSearchBrowser;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

// Pull to refresh: hides the floating buttons until the page shows again and reloads it
public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Held whole so that onRefresh reads webView at refresh time, not at construction.
     */
    private final MainActivity activity;
    private final FloatingActionButton searchBarBtn;
    private final FloatingActionButton darkBtn;

    public RefreshListener(MainActivity activity, FloatingActionButton searchBarBtn, FloatingActionButton darkBtn) {
        this.activity = activity;
        this.searchBarBtn = searchBarBtn;
        this.darkBtn = darkBtn;
    }

    @Override
    public void onRefresh() {
        searchBarBtn.setVisibility(View.GONE);
        darkBtn.setVisibility(View.GONE);
        activity.webView.reload();
    }
}
