/*
 * An ExpandableListView that accepts only a SnapShotListAdapter, expands every group once that
 * adapter is set, and passes a display mode to the adapter. There are two modes: List, with one
 * column and no sections, and Grid, with four columns and sections. Every constructor calls
 * setupListeners, which registers the view's own scroll and collapse listeners on the base class.
 * Listeners that callers pass in are only kept in fields. An optional header TextView, given
 * through setHeader before setAdapter, shows the first group's label and is set to GONE in modes
 * without sections.
 */
package com.galravo.backup.DispLogic;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.SnapShot.SnapShotGroups;

public class CloudCustomGridView extends ExpandableListView {

    /**
     * Each mode fixes a column count, whether the section header is shown, and a selector drawable
     * resource; both modes use the same selector.
     */
    public enum DisplayMode {
        List( 1, false, R.drawable.list_selector),
        Grid( 4, true, R.drawable.list_selector);

        private final int columns;
        private final boolean showSections;
        private final int selector_id;

        DisplayMode( int columns, boolean showSections, int selector_id) {
            this.columns = columns;
            this.showSections = showSections;
            this.selector_id = selector_id;
        }

        public int getColumns() {
            return columns;
        }
    }

    int scrollPosition = 0;
    SnapShotListAdapter adapter = null;
    /**
     * Caller-supplied listeners land in these fields because the overridden setters below never
     * reach the base class, whose slots keep the listeners from setupListeners.
     */
    OnScrollListener scrollListener = null;
    OnGroupCollapseListener groupCollapseListener = null;
    int columnCount = 1;
    TextView headerView = null;
    /**
     * Starts as Grid, so an adapter attached before any setListStatus call gets the grid mode.
     */
    DisplayMode viewMode = DisplayMode.Grid;

    public CloudCustomGridView(Context context) {
        super(context);
        setupListeners();
    }

    public CloudCustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListeners();
    }

    public CloudCustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupListeners();
    }


    /**
     * A header already set to GONE by setViewMode stays GONE; otherwise empty text makes it
     * INVISIBLE, keeping its space, and non-empty text makes it VISIBLE. Any exception, including
     * a null headerView, is swallowed.
     */
    final void setHeaderText(final String text) {
        try {
            headerView.setText(text);

            if (headerView.getVisibility() != View.GONE)
                headerView.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
        }
        catch (Exception e) {
        }
    }


    public void setHeader(TextView header) {
        headerView = header;
    }

    /**
     * Mode change from the user, passed to the adapter with itsUserInvoke true, unlike the
     * automatic reapply in setAdapter.
     */
    public void setListStatus(DisplayMode mode) {
        setViewMode(mode, true);
    }

    @Override
    public void setOnGroupCollapseListener(OnGroupCollapseListener d) {
        groupCollapseListener = d;
    }

    @Override
    public void setOnScrollListener(OnScrollListener c) {
        scrollListener = c;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {

        super.setAdapter(adapter);
        throw new RuntimeException("This class extension supports only adapter of type " + SnapShotListAdapter.class);
    }

    /**
     * Runs from every constructor. The listeners go through super because this class's own setters
     * only store them; a null group indicator removes the expand icon.
     */
    private void setupListeners() {
        super.setGroupIndicator(null); // remove plus icon
        super.setOnScrollListener(new CloudGridScrollListener(this));
        super.setOnGroupCollapseListener(new CloudGridCollapseListener(this));
    }

    /**
     * Needs an adapter to be set first, because adapter is read without a null check.
     */
    public void expandAllGroups() {
        for (int idx = 0; idx < adapter.getGroupCount(); idx++) {
            expandGroup(idx);
        }

    }

    /**
     * Null detaches the adapter and clears the typed reference. Any adapter that is not a
     * SnapShotListAdapter ends in a RuntimeException.
     */
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter == null) {
            this.adapter = null;
            return;
        }
        if (adapter instanceof SnapShotListAdapter) {
            this.adapter = (SnapShotListAdapter) adapter;
            // The first group's key supplies the header label, and it is read only when a header
            // view exists.
            if (headerView != null && this.adapter.getGroup(0) != null)
                setHeaderText(((SnapShotGroups.GroupKey) this.adapter.getGroup(0)).getLabel());
            // Reapplies the stored mode with itsUserInvoke false, so a mode chosen before the
            // adapter arrived still reaches it.
            setViewMode(viewMode, false);
            for (int idx = 0; idx < adapter.getGroupCount(); idx++) {
                expandGroup(idx);
            }
        } else {
            throw new RuntimeException("This class extension supports only adapter of type " + SnapShotListAdapter.class);
        }
    }

    /**
     * With no adapter, only the mode is remembered, and setAdapter applies it later; header
     * visibility follows showSections only once an adapter exists.
     */
    public void setViewMode(DisplayMode mode, boolean itsUserInvoke) {
        viewMode = mode;
        if (adapter != null) {
            adapter.setViewType(viewMode, itsUserInvoke);
            if (headerView != null) headerView.setVisibility(viewMode.showSections ? View.VISIBLE : View.GONE);
        }
    }
}
