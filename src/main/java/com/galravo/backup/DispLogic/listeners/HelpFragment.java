/*
 * Shows the help screen. A HelpProtocol request fetches the help titles, which become list rows
 * along with one or two tutorial rows. Tapping a row either runs its tutorial action or opens its
 * text in a SimpleTextFragment. The same request object, kept in tutorialTask, is restarted with a
 * help id to fetch one text; onSuccess tells the replies apart by request type 10 for the list and
 * 11 for a text. Progress dialog 3 opens in onStart and is dismissed by onSuccess and onError;
 * failures show dialog 8 or 30111.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.BaseAbstractActionBarActivity;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.Protocol.AsyncRequest;
import com.galravo.backup.Protocol.HelpProtocol;
import com.galravo.backup.devices.AppSettings;

import java.util.Vector;

public class HelpFragment extends AbstractFragment implements AdapterView.OnItemClickListener, AsyncRequest.RequestListener<HelpProtocol> {

	/**
	 * Runs in place of fetching help text; only tutorial rows carry one.
	 */
	interface ItemAction {
        void run();
    }

    private class HelpItem {

		String title;
		/**
		 * Help-line rows are numbered from 1, and tutorial rows take ids after them (see
		 * buildItems).
		 */
		int id = -1;
        ItemAction action = null;

        HelpItem(String title, int id, ItemAction action) {
            super();
            this.title = title;
            this.id = id;
            this.action = action;
        }

        HelpItem(String title, int id) {
            this(title, id, null);
        }
	}

	/**
	 * Stored in the row's tag so a recycled row reuses its title view without another
	 * findViewById.
	 */
	static class ViewHolder {

		protected TextView titleView;

	}

	public static class HelpAdapter extends BaseAdapter {

		private final LayoutInflater inflater;

		/**
		 * Replaced by the vector passed to the constructor, which the adapter then reads directly.
		 */
		public Vector<HelpItem> items = new Vector<HelpItem>();

		public HelpAdapter(Context context, Vector<HelpItem> items) {
			super();

			this.inflater = LayoutInflater.from(context);

			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates help_list_record only when there is no row to recycle; otherwise it reuses the
		 * holder kept in the row's tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vh;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.help_list_record, null);

				vh = new ViewHolder();
				vh.titleView = (TextView) convertView.findViewById(R.id.TextView01);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			HelpItem item = items.get(position);

			BaseAbstractActionBarActivity.setText3(vh.titleView, item.title);

			return convertView;
		}
	}

	private ListView listView;
	HelpProtocol tutorialTask;

    /**
     * Walks the list adapter for the row with helpId and returns its title. It returns an empty
     * string when no row matches or when anything throws, for example while listView or its
     * adapter is null; openDetail then falls back to the Help title.
     */
    private String findItemTitle(int helpId) {
        try {
            ListAdapter adapter = listView.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                HelpItem item = (HelpItem) adapter.getItem(i);
                if (item.id == helpId)
                    return item.title;
            }
        } catch (Exception e) {
            //ok
        }
        return "";
    }

	/**
	 * Builds dialog 30111 as a critical failure dialog with ResetClickListener and
	 * TutorialCancelListener; every other id goes to the base class.
	 */
	@Override
	public VayoDialogFragment buildDialogHolder(int id) {
		VayoDialogFragment dialogHolder = null;
		CustomDialog.Builder builder = null;
		switch (id) {
		// Shown by onError.
		case 30111:
			dialogHolder = new VayoDialogFragment();
			builder = new CustomDialog.Builder();
			builder.setType(CustomDialog.DialogType.CRITICAL);
			builder.setMessageResId(R.string.Procedure_failure);
			builder.setButtonClickListener(new ResetClickListener(this));
			builder.setCancelListener(new TutorialCancelListener(this));
			dialogHolder.setDialogBuilder(builder);

			break;
		default:
			dialogHolder = super.buildDialogHolder(id);

		}
		return dialogHolder;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View result = inflater.inflate(R.layout.help_fragment, container, false);

		this.getActivity().setTitle(R.string.Help);
		// If the fragment is blocked, the bare view is returned without a list listener or any
		// loading.
		if (isBlocked()) return result;

		listView = (ListView) result.findViewById(R.id.mainListView);
		listView.setOnItemClickListener(this);
		if (isBlocked()) return result;

		// When the kept request already holds help lines, for example when the view is recreated,
		// the list is rebuilt from them without starting the request again.
		if (tutorialTask != null && tutorialTask.getHelpLines() != null && tutorialTask.getHelpLines().size() > 0) {

			listView.setAdapter(new HelpAdapter(this.getActivity(), buildItems(tutorialTask.getHelpLines())));
		} else {
			tutorialTask = new HelpProtocol(this);
			tutorialTask.start2();
		}

		return result;
	}

    @Override
    public void onItemClick(final AdapterView<?> item, final View view, final int position, final long id) {
        final Object obj = item.getItemAtPosition(position);

        if (obj != null && obj instanceof HelpItem) {
            HelpItem hi = (HelpItem) obj;
            ItemAction action = hi.action;
            if (action != null) {
                action.run();
                return;
            }
            // Text already fetched for this id opens at once; otherwise the same task reruns for
            // the id and onSuccess opens it.
            String helpTxt = tutorialTask.getCachedText(hi.id);
            if (helpTxt == null) {
                tutorialTask.setHelpId(hi.id);
                tutorialTask.start2();
            } else {
                openDetail(hi.title, helpTxt);
            }
        }
    }

    @Override
    public void onAbort(final HelpProtocol request) {

    }

    @Override
    public void onSuccess(final HelpProtocol request) {

        // Replies that arrive after the fragment is detached are dropped, and dialog 3 is left as
        // it is.
        if (!isAttached()) return;
        if (request.getResponseStatus() != AsyncRequest.ResponseStatus.VALID_RESPONCE) {
            // Any exception from dismissing dialog 3 is ignored, so dialog 8 is still shown.
            try {
                dismissDialog(3);
            } catch (Exception ex) {
                // OK
            }
            showDialog(8);
            return;
        }
        switch (request.getRequestType()) {
            case 10:
                try {
                    dismissDialog(3);
                } catch (Exception ex) {
                    // OK
                }
                listView.setAdapter(new HelpAdapter(this.getActivity(), buildItems(request.getHelpLines())));
                break;
            case 11:
                try {
                    dismissDialog(3);
                } catch (Exception ex) {
                    // OK
                }
                openDetail(findItemTitle(request.getHelpId()), request.getHelpText());
                break;
        }
    }

    @Override
    public void onStart(final HelpProtocol request) {
        showDialog(3);
    }

	@Override
    public void onError(final HelpProtocol request, final Exception e) {
		try {
			dismissDialog(3);
		} catch (Exception ex) {
			// OK
		}
		if (!isAttached()) return;
		showDialog(30111);
	}

    /**
     * Numbers help lines from 1 and inserts the tutorial rows after the first one, numbered from
     * lines.size() + 1. For lines A, B, C: A gets id 1, the tutorial rows get 4 (and 5 with auto
     * backup), B gets 2 and C gets 3. With no lines, the tutorial rows alone are added starting at
     * id 1.
     */
    private Vector<HelpItem> buildItems(Vector<String> lines) {
        int id = 1;
        Vector<HelpItem> result = new Vector<HelpItem>(lines.size());
        for (String str : lines) {
            result.add(new HelpItem(str, id++));
            // tutorial entries go right after the first help line
            if (result.size() == 1) {
                addTutorialItems(result, lines.size() + 1);
            }
        }
        if (result.size() == 0) {
            addTutorialItems(result, lines.size() + 1);
        }
        return result;
    }

    /**
     * The auto backup row is added only when the account type supports auto backup and then takes
     * id, which moves the manual backup row to id + 1. Both listeners get the same flag.
     */
    private void addTutorialItems(Vector<HelpItem> vector, int id) {
        boolean hasAutoBackup = AppSettings.getPlatformChecks().getProfile().getAccountType().supportsAutoBackup();
        if (hasAutoBackup) {
            vector.add(new HelpItem(getString(R.string.help_tut_auto_backup), id++, new TutorialStepOneListener(this, hasAutoBackup)));
        }
        vector.add(new HelpItem(getString(R.string.help_tut_manual_backup), id, new TutorialStepTwoListener(this, hasAutoBackup)));
    }

    /**
     * Passes the text and subtitle to SimpleTextFragment under IN_DATA_STRING and IN_DATA_SUBTITLE
     * and shows it through showFragment. An empty or null title becomes the Help string.
     */
    private void openDetail(String helpTitle, String helpText) {
        SimpleTextFragment nextFragment = new SimpleTextFragment();
        Bundle arg = new Bundle();
        arg.putString("IN_DATA_STRING", helpText);
        if (TextUtils.isEmpty(helpTitle)) {
            helpTitle = (String) getActivity().getText(R.string.Help);
        }
        arg.putString("IN_DATA_SUBTITLE", helpTitle);
        nextFragment.setArguments(arg);
        showFragment(nextFragment, true);
    }
}
