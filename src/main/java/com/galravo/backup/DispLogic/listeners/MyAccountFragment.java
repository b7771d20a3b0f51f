/*
 * Fills the account settings screen from application-wide settings: the account name, free
 * storage, used storage with its free percentage (or an unlimited notice), and the last backup
 * time. Everything is read once in onCreateView. The logout button is wired first. The view then
 * returns early with only that button active when the fragment is blocked, or when there is no
 * logged-in protocol or no connection service.
 */
package com.galravo.backup.DispLogic.listeners;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.ReceiversServices.ConnectionView;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.utils.BackupUtils;
import com.galravo.backup.utils.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyAccountFragment extends AbstractFragment {

	private TextView storagePercentView;
	private TextView storageInfoView;
	private TextView backupHistoryView;
	
	/**
	 * Whole values print without decimals and others with two. For example, 40.0 gives 40% and
	 * 37.456 gives 37.46%.
	 */
	private String formatPercent(double value) {
		int intVal = (int)value;
		return value - intVal > 0 ? 
			String.format("%.2f%%", value):
			String.valueOf(intVal)+"%";
	}

	/**
	 * What the account holds on the server: its capacity less the free space the server last
	 * reported.
	 */
	private long getUsedBytes() {
		return AppSettings.getPlatformChecks().getProfile().getCapacity() - AppSettings.defaultProps.getServerFreeSpace();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_account_fragment, container, false);

        getActivity().setTitle(R.string.Settings_MyAccount);

        ((Button) view.findViewById(R.id.MyAccount_btn_logout)).setOnClickListener(new MyAccountLogoutListener(this));

        // protocol might not be set
        if (isBlocked()) {
            return view;
        }
        // getActivity is cast to ConnectionView, so the hosting activity must implement it.
        if(AppSettings.protocol == null || !AppSettings.protocol.isLoggedIn() || ((ConnectionView) getActivity()).getService() == null) {
            return view;
        }

        ((TextView) view.findViewById(R.id.MyAccount_txtViewMyAccountName)).setText(BackupUtils.normalizePhone(BackupUtils.isEmpty(AppSettings.statusText) ?
                AppSettings.defaultProps.getUsername() : AppSettings.statusText));

        long usedStorage = getUsedBytes();
        // Negative used space is clamped to 0, so free storage becomes the full capacity. For
        // example, a capacity of 10 GB with 12 GB reported free gives used 0.
        usedStorage = usedStorage >= 0 ? usedStorage : 0;
        long freeStorage = AppSettings.getPlatformChecks().getProfile().getCapacity() - usedStorage;

        // The free percentage starts at 100 and stays there for zero capacity, which avoids
        // dividing by zero. For example, 2.5 GB used of 10 GB gives 75.
        double freeStoragePercent = (double)100;
        if(AppSettings.getPlatformChecks().getProfile().getCapacity() != 0) {
            freeStoragePercent = freeStoragePercent - ((double) usedStorage) * 100 / (double) AppSettings.getPlatformChecks().getProfile().getCapacity();
        }

        storagePercentView = (TextView) view.findViewById(R.id.MyAccount_txtView_StoragePercent);
        storagePercentView.setText(String.format((String) getText(R.string.MyAccount_StoragePercent), FileUtils.formatSize(freeStorage)));

        storageInfoView = (TextView) view.findViewById(R.id.MyAccount_txtViewStorageInfo);
        // Unlimited profiles show a fixed bold text in place of the used size and percentage.
        if (AppSettings.getPlatformChecks().getProfile().isUnlimited()) {
            storageInfoView.setPaintFlags(storageInfoView.getPaintFlags()
                    | Paint.FAKE_BOLD_TEXT_FLAG);
            storageInfoView.setText(R.string.MyAccount_StorageInfo_Unlimited);
        } else {
            storageInfoView.setText(String.format((String) getText(R.string.MyAccount_StorageInfo),
                    FileUtils.formatSize(getUsedBytes()),
                    formatPercent(freeStoragePercent)));
        }
        backupHistoryView = (TextView) view.findViewById(R.id.MyAccount_txtViewBackupHistory);
        // A positive lastBackupDate is read as epoch milliseconds and shown as day/month/year
        // hour:minute in the default time zone; zero or less shows the no-backup text instead.
        backupHistoryView.setText(String.format((String) getText(R.string.MyAccount_BackupHistory),
                AppSettings.defaultProps.lastBackupDate > 0 ?
                        new SimpleDateFormat("dd/MM/yyyy HH:mm")
                                .format(new Date(AppSettings.defaultProps.lastBackupDate)) :
                        (String) getText(R.string.About_No_last_backup_date)));

		return view;
	}
}
