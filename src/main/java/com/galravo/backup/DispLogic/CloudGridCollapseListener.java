/*
 * Intercepts group collapses in the grid view. The group is expanded again at once, so a collapse
 * does not stick, and the event is then passed on to the grid's own listener, if one is set.
 */
package com.galravo.backup.DispLogic;

import android.widget.ExpandableListView;

class CloudGridCollapseListener
        implements ExpandableListView.OnGroupCollapseListener
{
    final CloudCustomGridView gridView;

    CloudGridCollapseListener(CloudCustomGridView gridView)
    {
        this.gridView = gridView;
    }


    @Override
    public void onGroupCollapse(int groupPosition)
    {
        gridView.expandGroup(groupPosition);
        if (gridView.groupCollapseListener != null)
        {
            gridView.groupCollapseListener.onGroupCollapse(groupPosition);
        }
    }
}
