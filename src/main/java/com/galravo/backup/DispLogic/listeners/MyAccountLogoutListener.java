/*
 * Builds custom dialog 110111 from the MyAccount logout title, message and button strings and
 * shows it through the owning fragment. Button clicks go to ConfirmLogoutListener and cancelling
 * goes to SettingsCancelListener, both built on this listener.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.View;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.CustomDialog;

class MyAccountLogoutListener implements View.OnClickListener {

		final MyAccountFragment owner;

		MyAccountLogoutListener(MyAccountFragment owner) {
            this.owner = owner;
		}

		@Override
		public void onClick(View v) {
            CustomDialog.Builder builder = new CustomDialog.Builder(110111);
            builder.setTitleResId(R.string.MyAccount_DialogLogoutTitle);
            builder.setMessageResId(R.string.MyAccount_DialogLogoutMsg);
            builder.setPositiveResId(R.string.MyAccount_DialogLogoutBtnLogout);
            builder.setNegativeResId(R.string.MyAccount_DialogLogoutBtnCancel);
            builder.setButtonClickListener(new ConfirmLogoutListener(this));
            builder.setCancelListener(new SettingsCancelListener(this));
            owner.showCustomDialog(builder, 110111);
		}
	}
