/*
 * Settings screen for choosing a small or large buffer size. It shows an HTML description and
 * checks the radio that matches AppSettings.protocol.isSmallBufferSize. Saving is left to
 * BufferAcceptClickListener when accept is pressed.
 */
package com.galravo.backup.DispLogic.listeners;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.CustomTextView;

public class FileBufferSettingFragment extends AbstractFragment {
    /**
     * Package-private, unlike the other fields, so same-package listeners can read it.
     */
    RadioButton smallBufferRadio;
    private RadioButton largeBufferRadio;
    private Button acceptButton;

    @Override
    public View onCreateView( LayoutInflater layoutInflater,  ViewGroup container, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.file_buffer_setting_fragment, container, false);
        getActivity().setTitle( R.string.settings_frame_buffer_title );
        String text = getText(R.string.settings_frame_buffer_desc).toString();
        CustomTextView textView = (CustomTextView) view.findViewById(R.id.tv_middle);
        // The Html.fromHtml overload with flags exists from API 24; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            textView.setText(Html.fromHtml(text, 0));
        } else {
            textView.setText(Html.fromHtml(text));
        }
        largeBufferRadio = (RadioButton) view.findViewById(R.id.radio_large_buffer);
        smallBufferRadio = (RadioButton) view.findViewById(R.id.radio_small_buffer);
        acceptButton = (Button) view.findViewById(R.id.btn_accept);
        // When blocked, neither radio is checked and the accept button has no listener.
        if (isBlocked()) return view;
        // 2 is IMPORTANT_FOR_ACCESSIBILITY_NO, which keeps accessibility services from reading
        // these labels separately.
        ViewCompat.setImportantForAccessibility(view.findViewById(R.id.file_buffer_tv_large_packet), 2);
        ViewCompat.setImportantForAccessibility(view.findViewById(R.id.file_buffer_tv_small_packet), 2);
        if (AppSettings.protocol.isSmallBufferSize()) {
            smallBufferRadio.setChecked(true);
        } else {
            largeBufferRadio.setChecked(true);
        }
        acceptButton.setOnClickListener(new BufferAcceptClickListener( this));
        return view;
    }
}
