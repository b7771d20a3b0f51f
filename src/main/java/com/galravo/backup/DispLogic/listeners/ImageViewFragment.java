/*
 * Shows one image, keyed by a snapshot id and an item id from the fragment arguments. If the
 * hosting activity implements ImageProvider, it supplies the ImageLoader; it may also take load
 * notices as a LoadListener and clicks as an OnClickListener. A load notice is forwarded only once
 * the image has loaded (pendingLoad, set by ItemSelectionListener) and the fragment is visible
 * (visible, set in setMenuVisibility), whichever happens last.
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
import com.galravo.backup.utils.ui.image.ImageLoader;
import com.galravo.backup.utils.ui.image.ImageViewUtils;

import java.util.logging.Level;

public class ImageViewFragment extends AbstractFragment {
    private ImageView imageView;
    private ImageLoader loader;
    private ImageLoader.ImageKey loaderKey;

    private String itemId;
    private String snapshotId;

    boolean visible = false;
    boolean pendingLoad = false;

    ImageViewUtils.LoadListener listener = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate has built loaderKey and onCreateView has set imageView, both of
        // which the load call below uses.
        if (isBlocked()) return;
        if (ImageViewUtils.LoadListener.class.isInstance(getActivity()))
            listener = (ImageViewUtils.LoadListener) getActivity();
        if (ImageProvider.class.isInstance(getActivity())) {
            loader = ((ImageProvider) getActivity()).getLoader();
            // Without an activity listener no load callback is passed, so pendingLoad is never
            // set.
            loader.load(loaderKey, imageView, listener == null ? null : new ItemSelectionListener(this));
        }
        if (View.OnClickListener.class.isInstance(getActivity()))
            imageView.setOnClickListener((View.OnClickListener) getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemId = getArguments() != null ? getArguments().getString("extra_item_id") : null;
        snapshotId = getArguments() != null ? getArguments().getString("extra_snapshot_id") : null;
        loaderKey = new ImageLoader.ImageKey(snapshotId, itemId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.image_view_fragment, container, false);
        imageView = (ImageView) result.findViewById(R.id.imageView);
        return result;
    }

    @Override
    public void onDestroy() {
        // Releases the image through ImageViewUtils and clears the drawable; a failure here is
        // only logged at INFO level.
        super.onDestroy();
        if (imageView != null)
            try {
                ImageViewUtils.release(imageView);
                imageView.setImageDrawable(null);
            } catch (Exception e) {
                AppLog.logWithThrowable(Level.INFO, "while destroying image view fragment.", e);
            }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        visible = menuVisible;
        super.setMenuVisibility(menuVisible);
        // pendingLoad is not reset after reporting, so each later call with true reports the key
        // again.
        if (visible && pendingLoad && listener != null)
            listener.onLoaded(loaderKey);
    }

    public static interface ImageProvider {
        public ImageLoader getLoader();
    }

    /**
     * Both ids go into the arguments, so onCreate can rebuild the key whenever the fragment is
     * recreated.
     */
    public static ImageViewFragment newInstance(String snapshotId, String itemId) {
        ImageViewFragment instance = new ImageViewFragment();
        Bundle arg = new Bundle();
        arg.putString("extra_item_id", itemId);
        arg.putString("extra_snapshot_id", snapshotId);
        instance.setArguments(arg);
        return instance;
    }
}
