/*
 * Shows the cloud backup sources as a grid and opens a detail screen for a chosen snapshot. On
 * view creation it fills the grid from a fixed list of types and starts a SnapshotsRequest, whose
 * result goes to SnapShotListCallback. loadSnapShotType takes a type and either finds its snapshot
 * in the static cache and shows it, or reports the load state in a dialog. The inner
 * SnapShotAdapter filters, sorts and reorders the snapshots and builds each cell's title from the
 * snapshot type. The running request is held in loadTask and aborted when the view is rebuilt or
 * destroyed.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.SnapShot.SnapShot;
import com.galravo.backup.AppData.SnapShot.SnapShotsParser;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.BaseAbstractActionBarActivity;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.Protocol.AsyncRequest;
import com.galravo.backup.Protocol.request.SnapshotsRequest;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.BackupUtils;

import java.util.Collections;
import java.util.Vector;

public class CloudComputersFragment extends AbstractFragment {
	GridView gridView;

	/**
	 * This field is static, so every instance of the fragment shares it. onCreateView resets it to
	 * null, while loadSnapShotType and findSnapShot read it.
	 */
	static SnapShotsParser cache = null;
	boolean loaded = false;
	/**
	 * Holds the type of a tap that arrived while loading had not succeeded. It is cleared on each
	 * view creation and destroy.
	 */
	SnapShot.SnapShotType selectedType = null;

	private SnapshotsRequest loadTask = null;
	/**
	 * Each call builds a new request that reports to this fragment through SnapShotListCallback.
	 */
	private SnapshotsRequest createLoadTask() {
		return new SnapshotsRequest(getActivity() ,new SnapShotListCallback(this));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater _menuInflater) {
		menu.clear();
		_menuInflater.inflate(R.menu.computerscloud_actionbar_menu, menu);
		super.onCreateOptionsMenu(menu, _menuInflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.mi_computerscloud_refresh:
				final AsyncRequest task = loadTask;
				// An in-flight load is aborted first. The new request reports to
				// ContactsLoadCallback2 and is started without being stored in loadTask.
				if (task != null) loadTask.abort();
				new SnapshotsRequest(getActivity(), new ContactsLoadCallback2(this)).start2();
				return super.onOptionsItemSelected(item);
		}
		return false;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.computers_cloud_fragment, container, false);
		getActivity().setTitle(R.string.my_computers);

		gridView = (GridView) view.findViewById(R.id.computerscloud_snapshots_gridview);
		// A blocked fragment returns the bare layout, with no adapter, no load and no options
		// menu.
		if (!isBlocked()) {
			cache = null;

			if (AppSettings.canBackup.get()) {
				AppSettings.canBackup.set(false);
			}

			// Because cache was reset just above, the grid starts from SnapShotsParser.of over
			// MOBILE, PC and WEB_UPLOAD and uses mainItemClickListener.
			gridView.setAdapter(new SnapShotAdapter(getActivity(), (cache != null) ? cache : SnapShotsParser.of(
					new SnapShot.SnapShotType[]{SnapShot.SnapShotType.MOBILE,
					SnapShot.SnapShotType.PC,
					SnapShot.SnapShotType.WEB_UPLOAD})));
			gridView.setOnItemClickListener(cache != null ? secondaryItemClickListener : mainItemClickListener);
			selectedType = null;

			// Any earlier request is aborted before a new one is created, so at most one load is
			// tracked per view.
			if (loadTask != null) {
				loadTask.abort();
				loadTask = null;
			}

			if (cache == null) {
				loadTask = createLoadTask();
				loadTask.start2();
			}

			setHasOptionsMenu(true);
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		// Abort failures are swallowed and the field is cleared in finally, so teardown always
		// reaches super.onDestroyView.
		if (loadTask != null) {
			try {
				loadTask.abort();
			} catch (Exception e) {
			} finally {
				loadTask = null;
			}
		}
		selectedType = null;
		super.onDestroyView();
	}

	void showSnapShot(SnapShot item) {
		if (item.isRoot()) {
			// A root snapshot opens a StatusMessageFragment with 0 for MOBILE and 1 for any other
			// type. A non-root snapshot opens an OptionsFragment built for it.
			AbstractFragment fragment = StatusMessageFragment.newInstance((item.getType() == SnapShot.SnapShotType.MOBILE) ?
					0 : 1);
			showFragment(fragment, true);
		} else {
			AbstractFragment fragment = OptionsFragment.newMessageFragment(getActivity(), item);
			showFragment(fragment, true);
		}
	}

	void loadSnapShotType(SnapShot.SnapShotType item) {
		VayoDialogFragment.VayoDialogBuilder builder;
		if (item == null) {
			return;
		}

		// With a cached list, a type that is not in it does nothing.
		if (cache != null && cache.getSnapshots() != null) {
			final SnapShot snapshot = findSnapShot(item);
			if (snapshot != null) {
				showSnapShot(snapshot);
			}
		} else {
			// Without cached data, nothing happens if there is no request or if the last one
			// succeeded.
			if (loadTask != null && !loadTask.isSuccess()) {
				// Load results SUCCESS and ERROR get dialog 8 with close handlers. Any other failure
				// remembers the type and shows dialog 3.
				if (loadTask.getLastResult() == AsyncRequest.STATE_SUCCESS || loadTask.getLastResult() == AsyncRequest.STATE_ERROR) {
					builder = new VayoDialogFragment.VayoDialogBuilder();
					builder.setCancelListener(new CloseCancelListener(this));
					builder.setClickListener(new CloseClickListener(this));
					showDialog(8, builder);
				} else {
					selectedType = item;
					builder = new VayoDialogFragment.VayoDialogBuilder();
					builder.setCancelListener(new ListCancelListener(this));
					showDialog(3, builder);
				}
			}
		}
	}

	/**
	 * A linear scan that returns the first snapshot of the given type, or null. It reads
	 * cache.getSnapshots() directly, so cache must be set before calling.
	 */
	SnapShot findSnapShot(SnapShot.SnapShotType type) {
		for (SnapShot snapshot : cache.getSnapshots()) {
			if (type == snapshot.getType()) {
				return snapshot;
			}
		}

		return null;
	}

	AdapterView.OnItemClickListener mainItemClickListener = new GridItemClickListener(this);
	AdapterView.OnItemClickListener secondaryItemClickListener = new GridItemClickListener2(this);

	public class SnapShotAdapter extends BaseAdapter {
		final Context context;
		final LayoutInflater inflater;

		Vector<SnapShot> snapshots;
		/**
		 * This is always true here, so MOBILE snapshots are never added to the grid.
		 */
		boolean hideMobile = true;

		public SnapShotAdapter(Context _context, SnapShotsParser cache) {
			context = _context;
			inflater = LayoutInflater.from(_context);

			snapshots = new Vector<>();
			for (SnapShot snapshot : cache.getSnapshots()) {
				if (hideMobile && snapshot.getType() == SnapShot.SnapShotType.MOBILE) {
					continue;
				}
				snapshots.add(snapshot);
			}

			// Sorting is by type ordinal, then by name, through SnapShotComparator. The sorted
			// list is then passed to BackupUtils.reverseChunks with 3 before the grid reads it.
			Collections.sort(snapshots, new SnapShotComparator(this,CloudComputersFragment.this));
			BackupUtils.reverseChunks(snapshots, 3);
		}

		private class ViewHolder {
			TextView title;
			ImageView icon;
		}

		@Override
		public int getCount() {
			return snapshots.size();
		}

		@Override
		public Object getItem(int position) {
			return snapshots.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// The ViewHolder kept in the tag saves the two findViewById lookups when a cell is
			// recycled.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.cloud_title_grid_record, null);

				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView.findViewById(R.id.cloud_main_title_text);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.cloud_main_img_icon);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final SnapShot snapshot = snapshots.get(position);
			viewHolder.icon.setImageResource(snapshot.getType().iconResourceId);

			String subTitle;
			// PC cells show the snapshot name unless the snapshot is root or unnamed, in which
			// case the subtype text is used. MOBILE is handled below, and other types use the
			// subtype text.
			switch (snapshot.getType()) {
				case PC:
					if (!snapshot.isRoot() && !TextUtils.isEmpty(snapshot.getName()))
						subTitle = snapshot.getName();
					else
						subTitle = (String) context.getResources().getText(snapshot.getType().resourceSubTypeId);
					break;

				case MOBILE:
					// The phone comes from statusText when set, else from the user name. An
					// empty normalized result falls back to the subtype text.
					final String defaultPhone = BackupUtils.isEmpty(AppSettings.statusText)
							? AppSettings.defaultProps.getUsername() : AppSettings.statusText;
					subTitle = BackupUtils.normalizePhone(defaultPhone);
					if (BackupUtils.isEmpty(subTitle))
						subTitle = (String) context.getResources().getText(snapshot.getType().resourceSubTypeId);
					break;

				default:
					subTitle = (String) context.getResources().getText(snapshot.getType().resourceSubTypeId);
					break;
			}

			// As a last fallback from any branch, an empty subtitle is replaced by the type's main
			// text resource.
			if (TextUtils.isEmpty(subTitle)) {
				subTitle = (String) context.getResources().getText(snapshot.getType().resourceTypeId);
			}

			BaseAbstractActionBarActivity.setText3(viewHolder.title, subTitle);
			return convertView;
		}
	}
}
