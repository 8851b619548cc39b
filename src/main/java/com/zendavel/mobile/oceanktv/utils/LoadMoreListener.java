package com.zendavel.mobile.oceanktv.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zendavel.logger.Logger;
import com.zendavel.mobile.oceanktv.R;

/**
 * Pages of 20; loadMoreData gets the next 1-based page number when the list is scrolled to its
 * end.
 */
public abstract class LoadMoreListener implements AbsListView.OnScrollListener{
    private static final String TAG = "LoadMoreListener";
    ListView   listView;
    View footer;
    int res = R.layout.load_more_item;
    int maxItems = 20;
    // Item count at which the last page was requested, so the same page is asked for only once.
    int requestedCount = -1;

    public LoadMoreListener(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footer = inflater.inflate(res, null, false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A new drag by the user may ask again for the page at the same count (after a failed or
        // dropped request, or after page 1 was reloaded in place); layout passes alone do not.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            requestedCount = -1;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Attaches the footer on the first scroll callback, since the list is not known until
        // then.
        if (listView == null) {
            listView = (ListView) view;
            listView.addFooterView(footer);
        }
        // Fires only when the last row, footer included, is visible.
        if ((firstVisibleItem+visibleItemCount) == totalItemCount) {
            int effectiveItemsCount = (totalItemCount > listView.getFooterViewsCount())?
                    totalItemCount-listView.getFooterViewsCount() : totalItemCount;
            // A full page means more items may be available
            boolean gotAllItems = (effectiveItemsCount % maxItems == 0);
            // A partial page, e.g. 45 items gives 45 % 20 = 5, means the last page came back
            // short, so the footer is hidden.
            if (!gotAllItems) {
                Logger.debug(TAG, "Load more exhausted");
                if (listView.getFooterViewsCount() > 0)
                    footer.setVisibility(View.GONE);
            } else if (effectiveItemsCount != requestedCount) {
                requestedCount = effectiveItemsCount;
                Logger.debug(TAG, "Loading More...");
                // Uses totalItemCount with the footer still counted, e.g. 40 items plus footer
                // gives 41/20+1 = 3; also an empty list gives 0 % 20 == 0 and asks for page 1.
                int presentPage = (totalItemCount/20)+1;
                loadMoreData(presentPage);
            }
        }
    }
    public abstract void loadMoreData(int page);
}
