/*
 * Sits between the grid view and its own scroll listener, updating grid state and the pinned
 * header text before forwarding each event to gridView.scrollListener, if set. The header label
 * comes from the group index tagged on the first visible child. A change of scroll state switches
 * the adapter's display mode and refreshes the data when a fling ends.
 */
package com.galravo.backup.DispLogic;

import android.widget.AbsListView;

import com.galravo.backup.AppData.SnapShot.SnapShotGroups.GroupKey;

class CloudGridScrollListener
        implements AbsListView.OnScrollListener
{
    final CloudCustomGridView gridView;

    /**
     * Starts at Integer.MAX_VALUE, so on the first onScroll the difference stored in
     * gridView.columnCount is hugely negative, for example 0 minus MAX_VALUE.
     */
    private int lastFirstVisibleItem = Integer.MAX_VALUE;

    CloudGridScrollListener(CloudCustomGridView gridView)
    {
        this.gridView = gridView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        gridView.columnCount = firstVisibleItem - lastFirstVisibleItem;
        lastFirstVisibleItem = firstVisibleItem;
        // Any failure here, such as a first child with no tag, is swallowed so the forwarding
        // below still runs.
        try
        {
            if(gridView.headerView != null)
            {
                int groupIndex = (Integer)view.getChildAt(0).getTag();
                GroupKey group = (GroupKey)gridView.adapter.getGroup(groupIndex);
                gridView.setHeaderText(group.getLabel());
            }

        }
        catch(Exception ex)
        {
        }
        if(gridView.scrollListener != null)
        {
            gridView.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        gridView.adapter.setDisplayMode(scrollState);
        if (gridView.scrollPosition == AbsListView.OnScrollListener.SCROLL_STATE_FLING &&
                scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
        {
            gridView.adapter.notifyDataSetChanged();
        }

        gridView.scrollPosition = scrollState;

        if (gridView.scrollListener != null)
        {
            gridView.scrollListener.onScrollStateChanged(view, scrollState);
        }
    }
}
