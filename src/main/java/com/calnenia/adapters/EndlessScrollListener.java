package com.calnenia.adapters;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list is scrolled to within a few rows of its end. It asks once
 * per item count: after a false answer (no rows left) it waits until the count changes; a count
 * smaller than before means the list was reset and paging starts over.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;

    // Pages loaded after the first one; the first page (offset 0) is loaded by the screen.
    private int currentPage = 0;
    // Item count at the last request, -1 before the first.
    private int requestedAt = -1;

    public EndlessScrollListener() {
    }

    /**
     * The view type of a footer row, -1 for none.
     */
    public abstract int getFooterViewType();

    /**
     * Loads the given page, whose first row is totalItemsCount; returns false when no rows are left.
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < requestedAt) {
            currentPage = 0;
            requestedAt = -1;
        }
        if (totalItemCount == 0 || totalItemCount == requestedAt) return;
        if (firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD < totalItemCount) return;
        requestedAt = totalItemCount;
        if (onLoadMore(currentPage + 1, totalItemCount)) currentPage++;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
