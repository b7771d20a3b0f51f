/*
 * Shows one tutorial image. newInstance stores an image resource id and an accessibility string id
 * in the arguments, and onCreate reads them back. onCreateView inflates the layout and finds the
 * image view, and onActivityCreated then applies both ids. If the host activity is a
 * View.OnClickListener, taps on the image go to it. onDestroy drops the drawable and the view
 * reference.
 */
package com.galravo.backup.DispLogic.listeners;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelephone.cloud.R;
import com.galravo.backup.AppData.AppLog;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;

import java.util.logging.Level;

public class TutorialImageFragment extends AbstractFragment {

	private ImageView imageView;
	private int itemId;
	private int itemIdAcc;

	/**
	 * Android recreates fragments through this empty public constructor, so the ids travel in the
	 * arguments bundle rather than constructor parameters.
	 */
	public TutorialImageFragment() {

	}

	public static TutorialImageFragment newInstance(int itemId, int itemIdAcc) {
		TutorialImageFragment f = new TutorialImageFragment();
		Bundle args = new Bundle();
		args.putInt("extra_item_id", itemId);
		args.putInt("extra_item_id_acc", itemIdAcc);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// Runs after onCreateView has set imageView. A failed lookup, such as getString with
			// the -1 used when there were no arguments, is caught and logged.
			imageView.setImageResource(itemId);
			imageView.setContentDescription(getActivity().getString(itemIdAcc));
		} catch (Exception e) {
			AppLog.logWithThrowable(Level.WARNING,
					"can't set tutorial resource image", e);
		}
		if (View.OnClickListener.class.isInstance(getActivity())) {
			imageView.setOnClickListener((View.OnClickListener) getActivity());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//recall to fragment parameters
		Bundle arguments = getArguments();
		// -1 marks missing arguments; if the bundle exists but lacks a key, getInt returns 0
		// instead.
		itemId = arguments != null ? arguments.getInt("extra_item_id") : -1;
		itemIdAcc = arguments != null ? arguments.getInt("extra_item_id_acc") : -1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.tutorial_image_fragment, container,
				false);
		imageView = (ImageView) view.findViewById(R.id.imageView);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a fragment whose view was never created; clearing the drawable
		// leaves the view holding no image after destruction.
		if (imageView != null) {
			imageView.setImageDrawable(null);
			imageView = null;
		}
	}

}
