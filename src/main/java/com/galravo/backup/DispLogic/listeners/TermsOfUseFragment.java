/*
 * Shows the terms-of-use text. onCreateView returns at once when text is already set and reuses a
 * stored request's response when it has one. Otherwise it starts a new CommandRequest whose
 * TermsFetchCallback shows the text or the failure dialog. buildDialogHolder supplies that failure
 * dialog, id 10111, whose button and cancel listeners both close it and go back.
 */
package com.galravo.backup.DispLogic.listeners;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.Protocol.CommandRequest;

public class TermsOfUseFragment extends SimpleTextFragment {
	/**
	 * Survives view recreation, so a response that already arrived is shown again without a new
	 * request, and TermsFetchCallback reads its response on success.
	 */
	CommandRequest protocolRequest;

	@Override
	public VayoDialogFragment buildDialogHolder(int id) {
		if (id != 10111)
			return super.buildDialogHolder(id);
		VayoDialogFragment dialog = new VayoDialogFragment();
		CustomDialog.Builder builder = new CustomDialog.Builder();
		builder.setType(CustomDialog.DialogType.CRITICAL);
		builder.setButtonClickListener(new TermsOkClickListener(this));
		builder.setCancelListener(new TermsCancelListener(this));
		builder.setMessageResId(R.string.Procedure_failure);
		dialog.setDialogBuilder(builder);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflaterService, ViewGroup parent, Bundle savedInstanceState) {
		View view = super.onCreateView(inflaterService, parent, savedInstanceState);
		getActivity().setTitle(R.string.Terms_of_Use);
		if (!TextUtils.isEmpty(text))
			return view;
		// A stored request with an empty response, for example one still running or one that
		// failed, is replaced by a new request.
		if ((protocolRequest != null) && (!TextUtils.isEmpty(protocolRequest.getResponseString()))) {
			showText(protocolRequest.getResponseString());
		}
		else {
			protocolRequest = new CommandRequest(new TermsFetchCallback(this));
			protocolRequest.start2();
		}

		return view;
	}
}
