/*
 * Feeds an expandable list with snapshot items grouped by key, packing each group's items into
 * child rows of as many items as the current display mode has columns, so one row is either one
 * list record or a grid row of several cells. The constructor and setData copy the map keys into
 * an array that group positions index, and rebuild the per-kind and per-category totals. Selection
 * changes made through setItemSelected keep the selected counts and selected size in step and
 * report the new total to the SelectionListener. bindItemView fills each cell and wires click,
 * long-click and checkbox listeners that are given this adapter. removeItems, selectAll and
 * clearSelection walk every group and then redraw the list.
 */
package com.galravo.backup.DispLogic;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.AppData.DBconstans;
import com.galravo.backup.AppData.SnapShot.SnapShotGroups;
import com.galravo.backup.AppData.SnapShot.SnapShotItem2;
import com.galravo.backup.DispLogic.listeners.AbstractPreviewActivity.FileIconType;
import com.galravo.backup.Protocol.request.TaskStatus;
import com.galravo.backup.utils.BackupUtils;
import com.galravo.backup.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;

public class SnapShotListAdapter extends BaseExpandableListAdapter {
	private final Context context;

	/**
	 * Sets the number of items per child row through getColumns, and the child and group view
	 * types.
	 */
	CloudCustomGridView.DisplayMode viewType = CloudCustomGridView.DisplayMode.Grid;
	/**
	 * When false, files are never probed for a local copy, so the local indicator stays hidden.
	 */
	boolean showThumbnails = true;
	private boolean selectionMode = false;
	private TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> groupedItems = null;
	private int rowCount = 0;
	/**
	 * Keys in the TreeMap's sorted order; group positions index this array, so it must be rebuilt
	 * whenever keys are added or removed.
	 */
	private SnapShotGroups.GroupKey [] groups = null;
    /**
     * Selected item counts indexed by CountCategory ordinal.
     */
    private int [] selectedCounts = new int[CountCategory.values().length];
    /**
     * Counts of all loaded items, indexed by CountCategory ordinal.
     */
    private int [] totalCounts = new int[CountCategory.values().length];
    /**
     * When this is 2, bindItemView shows only static icons and starts no thumbnail loads.
     */
    private int displayMode = 0;
    /**
     * When true, grid cells are added to each row from the highest column id down to 0.
     */
    private boolean reverseOrder = true;
    final SelectionListener listener;
    /**
     * Item counts per SnapShotItem2.ItemType, indexed by ordinal.
     */
    private int [] kindCounts = new int[SnapShotItem2.ItemType.values().length];
    /**
     * Sum of display sizes of selected items, clamped at zero when items are deselected or
     * removed.
     */
    private long selectedSize = 0;

	public static interface SelectionListener{
		public void onSelectedCountChanged(int count);
		public void onItemSelectionChanged(SnapShotItem2 sni);
		public void onSelectionModeChanged(boolean on);
	}

	public void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	/**
	 * ROOT items are left out of this sum.
	 */
	public int getFileAndFolderCount() {
		return getCountByKind(SnapShotItem2.ItemType.FILE)+getCountByKind(SnapShotItem2.ItemType.FOLDER);
	}

	/**
	 * Collects ids of selected items in group order, sized up front from the selected total.
	 */
	public Vector<String> getSelectedPaths() {
        Vector<String> res = new Vector<String>(selectedCounts[CountCategory.TOTAL.ordinal()]);
		for(Map.Entry<SnapShotGroups.GroupKey,Vector<SnapShotItem2>> dep : groupedItems.entrySet()) {
			for(SnapShotItem2 sni : dep.getValue()) {
				if(sni.isSelected())
					res.add(sni.getId());
			}
		}
		return res;
	}

	public long getSelectedSize() {
		return selectedSize;
	}

	/**
	 * Reads the selected total from selectedCounts, not the count of all loaded items.
	 */
	public int getTotalCount() {
		return getSelectedCount(CountCategory.TOTAL);
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	/**
	 * Each category carries the content type whose bitWise value getSelectedCountByMask tests;
	 * TOTAL and NON_FILE both carry File.
	 */
	static public enum CountCategory {
		TOTAL    (DBconstans.ContentType.File),
		IMAGE    (DBconstans.ContentType.Image_File),
		VIDEO    (DBconstans.ContentType.Video_File),
		NON_FILE (DBconstans.ContentType.File),
		AUDIO    (DBconstans.ContentType.Audio_File);

		final private DBconstans.ContentType contentType;
		private CountCategory(DBconstans.ContentType type){
			contentType = type;
		}
	}

	/**
	 * Caches a cell's subviews so they are looked up once per inflated view; tag holds the item
	 * last bound to the cell.
	 */
	class ViewHolder {
		Object tag;
		TextView titleView;
		TextView subtitleView;
		ImageView thumbView;
		ImageView videoMarkView;
		ImageView folderIndicator;
		ImageView localIndicator;
		CheckBox checkBox;

        public ViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.textview_title);
            subtitleView = (TextView) view.findViewById(R.id.textview_subtitle);
            thumbView = (ImageView) view.findViewById(R.id.imageview_icon);
            videoMarkView = (ImageView) view.findViewById(R.id.imageview_video_mark);
            folderIndicator = (ImageView) view.findViewById(R.id.imageview_folder_indicator);
            localIndicator = (ImageView) view.findViewById(R.id.imageview_local_indicator);
            checkBox = (CheckBox)  view.findViewById(R.id.checkbox_item);
        }

		public Object getTag() {
            return tag;
        }
		public void setTag(Object tag) {
            this.tag = tag;
        }
	}

	public int getSelectedCount(CountCategory category) {
		return selectedCounts[category.ordinal()];
	}

	public TreeMap<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> getData() {
		// Returns a new empty map, without storing it, when no data is set, so callers never get
		// null.
		return groupedItems == null? new TreeMap<SnapShotGroups.GroupKey,Vector<SnapShotItem2>>() : groupedItems;
	}

	/**
	 * Adds up the selected counts of each category whose content type bit is in the mask, for
	 * example a mask holding the image and video bits gives IMAGE plus VIDEO. TOTAL is skipped
	 * because it overlaps every other category.
	 */
	public int getSelectedCountByMask(int flag) {
		int count = 0;
		CountCategory [] categories = CountCategory.values();
		for(int i = 0; i < categories.length; i++){
			if(categories[i] == CountCategory.TOTAL)
				continue;
			if(BackupUtils.hasAnyFlag(flag,categories[i].contentType.bitWise))
				count += getSelectedCount(categories[i]);
		}
		return count;
	}

	public int getTotalCountOf(CountCategory category) {
		// A null category falls back to the count of all items.
		return category!=null ? totalCounts[category.ordinal()] : totalCounts[CountCategory.TOTAL.ordinal()];
	}

	public SnapShotListAdapter(Context ctx, TreeMap<SnapShotGroups.GroupKey,Vector<SnapShotItem2>> data, SelectionListener listener) {
		this.listener = listener;
		context = ctx;
		groupedItems = data;
		groups = groupedItems.keySet().toArray(new SnapShotGroups.GroupKey[groupedItems.size()]);
		rowCount = 0;
		for (int i : kindCounts)
			i = 0;
		for(Map.Entry<SnapShotGroups.GroupKey,Vector<SnapShotItem2>> dep : groupedItems.entrySet()) {
			// Uses integer division, so a group of 7 items in 3 columns adds 2.
			rowCount += dep.getValue().size() / viewType.getColumns();
			for(SnapShotItem2 sni : dep.getValue()) {
                kindCounts[sni.getType().ordinal()]++;
                // Every loaded item adds to TOTAL and to at most one other category.
                updateCounts(totalCounts,sni,true);
            }
		}
	}

	/**
	 * Returns early when the mode is unchanged; notify lets the caller defer the redraw.
	 */
	public void setViewType(CloudCustomGridView.DisplayMode viewType, boolean notify) {
		if(viewType == this.viewType)
			return;
		this.viewType = viewType;
		rowCount = 0;
		for (int i : kindCounts)
			i = 0;
		for (Map.Entry<SnapShotGroups.GroupKey, Vector<SnapShotItem2>> dep : groupedItems.entrySet()) {
			rowCount += dep.getValue().size()/this.viewType.getColumns();
		}
		if(notify)
			notifyDataSetChanged();
	}

	/**
	 * Clears the per-kind and per-category totals before recounting the new map; selectedCounts
	 * and selectedSize are left as they were.
	 */
	public void setData(TreeMap<SnapShotGroups.GroupKey,Vector<SnapShotItem2>> data) {
		groupedItems = data;
		groups = groupedItems.keySet().toArray(new SnapShotGroups.GroupKey[groupedItems.size()]);
		rowCount = 0;
		for (int i = 0; i < kindCounts.length; i++)
			kindCounts[i] = 0;
		for (int i = 0; i < totalCounts.length; i++)
			totalCounts[i] = 0;
		for(Map.Entry<SnapShotGroups.GroupKey,Vector<SnapShotItem2>> dep : groupedItems.entrySet()) {
			rowCount += dep.getValue().size()/viewType.getColumns();
			for(SnapShotItem2 sni : dep.getValue()) {
                kindCounts[sni.getType().ordinal()]++;
                updateCounts(totalCounts, sni, true);
            }
		}
		notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Builds one row: with 3 columns, row 2 reads items 6, 7 and 8, and slots past the end of
		// the group stay null.
		SnapShotItem2 [] items = new SnapShotItem2[viewType.getColumns()];
		Vector<SnapShotItem2> vb = groupedItems.get(groups[groupPosition]);
		int index = childPosition * viewType.getColumns();
		for(int i = 0; i < viewType.getColumns(); i++)
			if(vb.size() > index + i)
				items[i] = vb.get(index + i);
			else
				break;
		return items;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// The view type follows the display mode, so a view built in one mode is never recycled
		// into the other; getChildTypeCount covers every mode.
		return viewType.ordinal();
	}

	@Override
	public int getChildTypeCount() {
		return CloudCustomGridView.DisplayMode.values().length;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition * childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// A new row view is built only when the list has none to recycle.
		if(convertView == null) {
			if(viewType == CloudCustomGridView.DisplayMode.Grid) {
				final TableLayout tl = new TableLayout(context);
				tl.setStretchAllColumns(true);
				tl.setShrinkAllColumns(true);
				convertView = tl;
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
				TableRow row = new TableRow(context);
				row.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
				row.setOrientation(LinearLayout.HORIZONTAL);
				// With 3 columns and reverseOrder set, cells with ids 2, 1 and 0 are added in that
				// order, so item 0 ends in the rightmost cell.
				for(int i = reverseOrder?viewType.getColumns()-1:0; reverseOrder?i>=0:i<viewType.getColumns(); i = reverseOrder?--i:++i) {
					final RelativeLayout child = (RelativeLayout) View.inflate(context, R.layout.cloud_thumb, null);
					// Each cell is a square one column wide, from the parent's measured width.
					child.setLayoutParams(new TableRow.LayoutParams(parent.getMeasuredWidth()/viewType.getColumns(),parent.getMeasuredWidth()/viewType.getColumns()));
					// The id is the column index, which the binding loop uses to find each cell
					// again.
					child.setId(i);
					child.setTag(new ViewHolder(child));
					row.addView(child);
				}
				tl.addView(row);
			} else {
				convertView = View.inflate(context, R.layout.cloud_file_record_new, null);
				convertView.setTag(new ViewHolder(convertView));
			}
		}
		SnapShotItem2 [] items = (SnapShotItem2[]) getChild(groupPosition,childPosition);
		// The view's class picks the binding path; a null slot in items hides its cell.
		if(convertView instanceof TableLayout) {
			for(int i = 0; i < viewType.getColumns(); i++) {
				final View child = convertView.findViewById(i);
				bindItemView(child,(ViewHolder)child.getTag(),items[i]);
			}
			// The table's tag is replaced with the group position after its cells are bound.
			convertView.setTag(groupPosition);
		} else {
			bindItemView(convertView, (ViewHolder) convertView.getTag(), items[0]);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
        int childCount = groupedItems.get(groups[groupPosition]).size();
		// Rounds up so a partial last row still counts: 7 items in 3 columns give 2 + 1 = 3 rows.
		return (childCount/viewType.getColumns())+(childCount%viewType.getColumns()==0?0:1);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return groupedItems.size();
	}

	@Override
	public int getGroupType(int groupPosition) {
		return viewType.ordinal();
	}

	@Override
	public int getGroupTypeCount() {
		return CloudCustomGridView.DisplayMode.values().length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if(convertView == null) {
			if(viewType == CloudCustomGridView.DisplayMode.List) {
				convertView = new FrameLayout(context);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,AbsListView.LayoutParams.WRAP_CONTENT));
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.cloud_group_text_view, null);
			}
		}
		if(viewType != CloudCustomGridView.DisplayMode.List) {
            convertView.setTag(groupPosition);
			String title = groups[groupPosition].getLabel();
			// An empty label makes the header INVISIBLE, so it keeps its space; a header that is
			// GONE is left as it is.
			if(convertView.getVisibility() != View.GONE)
				convertView.setVisibility(TextUtils.isEmpty(title)?View.INVISIBLE:View.VISIBLE);
			((TextView)convertView).setText(title);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are not stable, so the list cannot match rows across data changes by id.
		return false;
	}

	/**
	 * Decides whether a file already exists on the device with the expected size, first finding
	 * the folder to look in and then probing that folder.
	 */
	private boolean hasLocalCopy(SnapShotItem2 sni) throws IOException {
		File localpath = null;
		File pp = null;
        try {
            // The stored local path is used when it names a file of the item's size, or when it
            // can be written and its parent folder exists; any error here leaves the folder unset.
            localpath = sni.getLocalPath()!=null ? new File(sni.getLocalPath()) : null;
            File localTranscoded = sni.getTranscodeFile();

			if((localpath != null && localpath.exists() && localpath.isFile() && localpath.length() == sni.getSize()) ||
				(localTranscoded != null && localTranscoded.exists() && localTranscoded.isFile() && localTranscoded.length() == sni.getTranscodeSize())) {
				pp = localpath.getParentFile();
            } else if(localpath != null && localpath.canWrite() && localpath.getParentFile().exists()) {
                pp = localpath.getParentFile();
            }
        } catch (Exception e) {}

        try {
            if(pp == null) {
                // Without a folder from the stored path, the storage path for the item is used;
                // none means no local copy.
                String sp = ShareFolderManager.getStoragePath(sni,false);
                if(sp == null)
                    return false;
                pp = new File(sp);
            }

            File lp = new File(pp + "/" + sni.getName());
            File ltp = null;
            // A transcoded copy is looked for only for video items that have a transcode name.
            if(sni.getContentType() == DBconstans.ContentType.Video_File && sni.getTranscodeName() != null) {
                ltp = new File(pp + "/" + sni.getTranscodeName());
            }
            // tt and ot mark whether the transcoded and original candidate chains are still worth
            // probing.
            boolean tt = (ltp!=null);
            boolean ot = true;
            // Probe the file and its numbered copies until neither exists
            for(int i = 0; i < 0x1e; i++) {
                // A missing candidate turns its flag off for good; one that exists but has the
                // wrong size is replaced by the numbered name, for example "a.mp4" then "0_a.mp4"
                // then "1_a.mp4".
                if (tt && (tt = ltp.exists()))
                {
                    if (ltp.length() == sni.getTranscodeSize())
                        return true;
                    else
                    ltp = new File(pp + "/" + i + "_" + sni.getTranscodeName());
                }
                // Same probe for the original name, compared against the item's own size.
                if (ot && (ot = lp.exists()))
                {
                    if (lp.length() == sni.getSize())
                        return true;
                    else
                    lp = new File(pp + "/" + i + "_" + sni.getName());
                }
                // Stops as soon as both chains have hit a missing file.
                if (!ot && !tt)
                    return false;
            }
            // Reaching the iteration limit counts as no local copy.
            return false;
        } catch ( Exception e) {
            // Any failure is logged and reported as no local copy.
            AppLog.logWithThrowable(Level.WARNING, "Unable to check file existence.", e);
        }
        return false;
	}

    /**
     * Get a file extension of specified file name. If fileName doesn't contain dot, an empty string is returned.
     */
    private String getFileExtension(String fileName) {
        String result = "";
        try{
            // The dot's index plus one is the start of the extension, and at most four characters
            // are kept: "photo.jpeg" gives "JPEG", "notes.markdown" gives "MARK".
            int lastDot = fileName.lastIndexOf('.') +1;
            int till = Math.min(lastDot + 4, fileName.length());
            // The extension must be at least two characters, so "a.c" gives an empty string.
            if(lastDot > 0 && lastDot < fileName.length()-1) {
                result = fileName.substring(lastDot, till);
                result = result.toUpperCase();
            }
        } catch (Exception e) {
            //do nothing
        }
        return result;
    }

    /**
     * Binds one item, or null for an empty slot, into a cell whose view may be recycled from
     * another item.
     */
    private void bindItemView(View childView, final ViewHolder holder, SnapShotItem2 si) {
		String title;
        String contentDescription = null;
        // Listeners and indicators are reset first so nothing from the item previously bound to
        // this view stays active or visible.
        holder.thumbView.setOnLongClickListener(null);
        holder.thumbView.setOnClickListener(null);
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setVisibility(View.INVISIBLE);
        holder.localIndicator.setVisibility(View.GONE);
        holder.folderIndicator.setVisibility(View.GONE);
        holder.videoMarkView.setVisibility(View.INVISIBLE);
        if(si != null) {
			holder.setTag(si);
			childView.setVisibility(View.VISIBLE);
			// The click listener gets this adapter; the holder tag set above gives the item it
			// acts on.
			childView.setOnClickListener(new SnapItemClickListener(this));
			title = si.getDisplayName();
            holder.thumbView.setVisibility(View.VISIBLE);
            bindItemListeners(holder.thumbView);
			BaseAbstractActionBarActivity.setText3(holder.titleView, title);
			// Only FILE and FOLDER items get a long-click listener and, in selection mode, a
			// checkbox; ROOT items get neither.
			switch (si.getType()) {
				case FILE:
				case FOLDER:
					childView.setOnLongClickListener(new SnapItemLongClickListener(this));
					if(selectionMode) {
						holder.checkBox.setVisibility(View.VISIBLE);
						holder.checkBox.setChecked(si.isSelected());
						holder.checkBox.setTag(si);
						// The checkbox listener is attached after setChecked, so setting the state
						// from the item does not report a change.
						holder.checkBox.setOnCheckedChangeListener(new SnapItemCheckListener(this));
					}
					break;
			}
			switch (si.getType()) {
				case FOLDER:
					if(viewType == CloudCustomGridView.DisplayMode.List)
						holder.folderIndicator.setVisibility(View.VISIBLE);
					else
						holder.titleView.setVisibility(View.VISIBLE);

					ThumbnailLoadTask.setResource(holder.thumbView,R.drawable.ico_folder);
					BaseAbstractActionBarActivity.setText3(holder.subtitleView,"Folder");
					contentDescription = String.format((String) context.getText(R.string.acc_cd_folder_with_name),title);
					break;
                case ROOT:
                    if(viewType == CloudCustomGridView.DisplayMode.List)
                        holder.folderIndicator.setVisibility(View.VISIBLE);
                    else
                        holder.titleView.setVisibility(View.VISIBLE);

                    ThumbnailLoadTask.setResource(holder.thumbView,R.drawable.ico_hard_drive);
                    BaseAbstractActionBarActivity.setText3(holder.subtitleView,"Hard drive");
                    contentDescription = String.format((String)context.getText(R.string.acc_cd_harddrive_with_name), title);
                    break;
				case FILE:
					// In grid modes a file cell shows its thumbnail without a title.
					if(viewType != CloudCustomGridView.DisplayMode.List)
						holder.titleView.setVisibility(View.GONE);
					BaseAbstractActionBarActivity.setText3(holder.subtitleView, FileUtils.formatSize(si.getDisplaySize()));
                    try {
                        // A failed local-copy check is ignored, so the indicator stays hidden.
                        if (showThumbnails && hasLocalCopy(si))
                            holder.localIndicator.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        //do nothing
                    }
                    // A missing content type is treated as a generic file.
                    DBconstans.ContentType contentType = (si.getContentType() == null ? DBconstans.ContentType.File : si.getContentType());
                    // The video mark shows for videos unless their transcode task failed.
                    holder.videoMarkView.setVisibility(((contentType == DBconstans.ContentType.Video_File) && (si.getTranscodeStatus() != TaskStatus.FAILED)) ? View.VISIBLE : View.INVISIBLE);
                    // An icon is chosen by name first; -1 means none matched, and the content type
                    // then picks a fallback.
                    int fileIcon = FileIconType.getIconResource(title);
                    switch (contentType){
                        case Image_File:
                            if(fileIcon == -1)
                                fileIcon = R.drawable.ico_ext_image;
                            contentDescription = context.getString(R.string.acc_cd_file_photo);
                            break;
                        case Video_File:
                            if(fileIcon == -1)
                                fileIcon = R.drawable.ico_ext_video;
                            contentDescription = context.getString(R.string.acc_cd_file_video);
                            break;
                        case Audio_File:
                            if(fileIcon == -1)
                                fileIcon = R.drawable.ico_ext_audio;
                            contentDescription = context.getString(R.string.acc_cd_file_audio);
                            break;
                        default:
                            if(fileIcon == -1)
                                fileIcon = R.drawable.ico_file;

                            // Files of other types describe themselves by extension when one is
                            // found.
                            String fileExt = getFileExtension(title);
                            contentDescription = TextUtils.isEmpty(fileExt)
                                    ? context.getString(R.string.acc_cd_file_other)
                                    : String.format(
                                    (String)context.getText(R.string.acc_cd_file_other_with_ext),
                                    fileExt);
                            break;
                    }

                    // Thumbnails are loaded only for images and videos, and only when displayMode
                    // is not 2; the icon above is the loader's default.
                    if(displayMode != 2 && (contentType == DBconstans.ContentType.Video_File || contentType == DBconstans.ContentType.Image_File)) {
                        ThumbnailLoadTask.Builder builder = new ThumbnailLoadTask.Builder(context, holder.thumbView, si.getSnapshotId(), si);
                        builder.setDefaultResId(fileIcon);
                        // A negative layout size, as MATCH_PARENT or WRAP_CONTENT give, is
                        // replaced by 96 dp converted to pixels.
                        builder.setWidth( (holder.thumbView.getLayoutParams().height < 0 ? ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, context.getResources().getDisplayMetrics())) : holder.thumbView.getLayoutParams().height) );
                        builder.setHeight( (holder.thumbView.getLayoutParams().width < 0 ? ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96, context.getResources().getDisplayMetrics())) : holder.thumbView.getLayoutParams().width) );
                        builder.setPlaceholderView(holder.videoMarkView);
                        builder.execute();
                    } else {
                        // Items without a thumbnail load show the static icon and never the video
                        // mark.
                        holder.videoMarkView.setVisibility(View.INVISIBLE);
                        ThumbnailLoadTask.setResource(holder.thumbView,fileIcon);
                    }
					break;
			}

            if (contentDescription != null) {
                holder.thumbView.setContentDescription(contentDescription);
                if(viewType != CloudCustomGridView.DisplayMode.List) {
                    // The parent carries the description; the thumbnail itself is hidden from accessibility.
                    ViewGroup parent = (ViewGroup) holder.thumbView.getParent();
                    parent.setContentDescription(contentDescription);
                    ViewCompat.setImportantForAccessibility(holder.thumbView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
            }
		} else {
			// An empty slot stays INVISIBLE rather than GONE, so the grid row keeps its spacing.
			childView.setVisibility(View.INVISIBLE);
			holder.setTag(null);
			holder.thumbView.setTag(null);
			holder.thumbView.setVisibility(View.INVISIBLE);
			holder.checkBox.setTag(null);
			holder.checkBox.setVisibility(View.INVISIBLE);
            holder.videoMarkView.setVisibility(View.GONE);
		}
	}

    /**
     * Clicks on the thumbnail are sent through forwarders that are given this adapter.
     */
    private void bindItemListeners(View view){
        view.setOnLongClickListener(new SnapItemLongClickForwarder(this));
        view.setOnClickListener(new SnapItemClickForwarder(this));
    }

    /**
     * Does nothing when the state is unchanged, so counts and size are never applied twice.
     * Selecting a video of 2048 bytes raises selectedSize by 2048 and the TOTAL and VIDEO counts
     * by one each.
     */
    public void setItemSelected(SnapShotItem2 sni, boolean val) {
		if(sni.isSelected() != val) {
			sni.setSelected(val);
            selectedSize += (val?1:-1) * sni.getDisplaySize();
            if(selectedSize < 0) selectedSize = 0;
            updateCounts(selectedCounts,sni,val);
            listener.onSelectedCountChanged(selectedCounts[CountCategory.TOTAL.ordinal()]);
		}
	}

    /**
     * Adds or subtracts one from TOTAL and from the first matching category: image, video, audio,
     * or NON_FILE for items that are not of FILE type. A FILE with some other content type changes
     * only TOTAL.
     */
    private void updateCounts(int[] counts, SnapShotItem2 sni, boolean added){
        int val = (added?1:-1);
        counts[CountCategory.TOTAL.ordinal()] += val;
        if(sni.getContentType() == DBconstans.ContentType.Image_File) {
            counts[CountCategory.IMAGE.ordinal()] += val;
        } else if(sni.getContentType() == DBconstans.ContentType.Video_File) {
            counts[CountCategory.VIDEO.ordinal()] += val;
        } else if(sni.getContentType() == DBconstans.ContentType.Audio_File) {
            counts[CountCategory.AUDIO.ordinal()] += val;
        } else if(sni.getType() != SnapShotItem2.ItemType.FILE) {
            counts[CountCategory.NON_FILE.ordinal()] += val;
        }
    }

	/**
	 * Redraws so that bindItemView shows or hides the checkboxes.
	 */
	public void setSelectionMode(boolean on) {
		selectionMode = on;
		listener.onSelectionModeChanged(on);
		notifyDataSetChanged();
	}

	/**
	 * A null kind returns the sum over all kinds.
	 */
	public int getCountByKind(SnapShotItem2.ItemType type) {
		if (type!=null) {
            return kindCounts[type.ordinal()];
		} else {
			int sum = 0;
			for(int i: kindCounts)
				sum += i;
			return sum;
		}
	}

	/**
	 * Turns selection mode on first, then selects each unselected item except ROOT items through
	 * setItemSelected, which notifies the listener once per item.
	 */
	public void selectAll() {
		if(!isSelectionMode())
			setSelectionMode(true);
		for(Map.Entry<SnapShotGroups.GroupKey,Vector<SnapShotItem2>> dep : groupedItems.entrySet()) {
			for(SnapShotItem2 sni : dep.getValue()) {
				if(sni.getType() != SnapShotItem2.ItemType.ROOT)
					if(!sni.isSelected())
						setItemSelected(sni,true);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Clears the item flags directly instead of through setItemSelected, so counts and size are
	 * reset in bulk and the listener hears a single count of zero.
	 */
	public void clearSelection() {
		for(Map.Entry<SnapShotGroups.GroupKey,Vector<SnapShotItem2>> dep : groupedItems.entrySet()) {
			for(SnapShotItem2 sni : dep.getValue()) {
				sni.setSelected(false);
			}
		}
		selectedSize = 0L;
		notifyDataSetChanged();
        selectedCounts = new int[CountCategory.values().length];
		listener.onSelectedCountChanged(0);
	}

	/**
	 * Removes each selected item whose id is not in ids; ids name items to keep, which are logged
	 * and left in place.
	 */
	public void removeItems(Vector<String> ids) {
		// Groups and items are walked from the end, so removing an item or an emptied group never
		// shifts an index still to be visited.
		for(int i = groups.length-1; i >= 0; i--) {
			Vector<SnapShotItem2> vec = groupedItems.get(groups[i]);
			for(int j = vec.size()-1; j >= 0; j--) {
				SnapShotItem2 sni = vec.get(j);
				if(sni.isSelected()) {
					boolean rm = true;
					for(String id: ids) {
						if(sni.getId() != null && sni.getId().equals(id)) {
							AppLog.logMessage(Level.WARNING, "Leaving item " + sni + " because of delete failure");
							rm = false;
							break;
						}
					}
					if(rm) {
						// Removal takes the item out of the kind totals, the category totals and
						// the selected counts and size.
						selectedSize -= sni.getDisplaySize();
						if(selectedSize < 0) selectedSize = 0;
                        kindCounts[sni.getType().ordinal()]--;
                        updateCounts(totalCounts, sni, false);
                        updateCounts(selectedCounts, sni, false);
						vec.remove(j);
					}
				}
			}
			// An emptied group is dropped and the key array rebuilt; keys below i keep their
			// positions because the map stays sorted.
			if(vec.size() < 1) {
				groupedItems.remove(groups[i]);
				groups = groupedItems.keySet().toArray(new SnapShotGroups.GroupKey[groupedItems.size()]);
			}
		}
		listener.onSelectedCountChanged(ids.size());
		notifyDataSetChanged();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The list itself never selects rows; taps are handled by the listeners bindItemView sets
		// on each cell.
		return false;
	}
}
