/*
 * Hosts the login flow as a series of fragments in one container, backed by a LoginSession that
 * holds the phone, code and state the fragments report through the OtpFlowCallbacks methods.
 * Fragment changes go through replaceFragment or addFragment. These commit at once only while
 * resumed2 is true, which runs from onResumeFragments until onStop. Otherwise they are queued and
 * later replayed through onShowFragment, which always replaces. For SMS verification, showCalendar
 * registers a receiver on the application context and startSmsRetriever starts the Play Services
 * client. Login ends in onServiceBound, which opens the main activity and finishes this one.
 */
package com.galravo.backup.DispLogic;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.ScrollView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;
import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.fragments.AbstractFragment;
import com.galravo.backup.DispLogic.fragments.FragmentStateListener;
import com.galravo.backup.DispLogic.login.contract.OtpFlowCallbacks;
import com.galravo.backup.DispLogic.login.ui.AgreementFragment;
import com.galravo.backup.DispLogic.login.ui.OtpNumberFragment;
import com.galravo.backup.DispLogic.login.ui.OtpPasswordFragment;
import com.galravo.backup.DispLogic.login.ui.SplashFragment;
import com.galravo.backup.DispLogic.login.ui.UsernameLoginFragment;
import com.galravo.backup.Protocol.LoginSession;
import com.galravo.backup.Protocol.ResponseStatus;
import com.galravo.backup.devices.AppSettings;
import com.galravo.backup.config.DeviceInfo;
import com.galravo.backup.utils.BackupUtils;

import java.util.LinkedList;
import java.util.Queue;

public class LoginActivity extends AbstractActionBarActivity
        implements FragmentStateListener, OtpFlowCallbacks {
    /**
     * Created in onCreate only when the layout has the fragment container; startSmsRetriever
     * dereferences it, so it must have run by then.
     */
    private SmsRetrieverClient smsRetrieverClient;

    public ScrollView scrollView = null;

    /**
     * Fragment changes requested while the activity is not resumed wait here. onResumeFragments
     * replays all entries in order each time it runs.
     */
    private Queue<PendingFragment> pendingFragments = new LinkedList<PendingFragment>();
    /**
     * Gates fragment transactions: true from onResumeFragments until onStop. While it is false,
     * every change is queued, so commits only happen while the fragments are resumed.
     */
    private boolean resumed2 = false;

    /**
     * Registers a fresh SmsRetrievedReceiver for SMS_RETRIEVED_ACTION. Any previous receiver is
     * unregistered first, so at most one registered receiver is tracked in smsReceiver.
     */
    void showCalendar() {
        unregisterSmsReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        // The assignment inside the call stores the receiver, so that unregisterSmsReceiver can
        // later find and release it.
        getApplicationContext().
                registerReceiver(smsReceiver = new SmsRetrievedReceiver(this), filter);
    }

    void unregisterSmsReceiver() {
        // The null check makes repeated calls no-ops. The finally block clears the field even when
        // unregistering throws, so a failed unregister is not retried.
        if (null != smsReceiver)
            try {
                // registered on the application context, so it must be unregistered there
                getApplicationContext().unregisterReceiver(smsReceiver);
            } catch (Exception ex) {
            } finally {
                smsReceiver = null;
            }
    }

    /**
     * Swaps the container's current fragment for the given one, optionally on the back stack so
     * Back restores the previous one.
     */
    public void replaceFragment(AbstractFragment fragment, boolean addToBackStack) {
        if (resumed2) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.login_fragment_container, fragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        } else {
            // Queued entries never request immediate execution or state loss. They come back
            // through onShowFragment, which calls this method again once resumed2 is true.
            pendingFragments.add(new PendingFragment(fragment, addToBackStack, false, false));
        }
    }


    /**
     * Forwards all incoming extras to the main activity, then finishes so Back does not return to
     * login. Runs when the service is found logged in, and when a login finishes.
     */
    @Override
    public void onServiceBound() {
        Intent intent = new Intent(LoginActivity.this, MainActionBarActivity.class);

        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
            // These flags are set only when EXTRA_OPEN_WINDOW is non-empty. Then an existing
            // MainActionBarActivity in the task has the activities above it cleared and receives
            // the intent instead of being recreated.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("EXTRA_OPEN_WINDOW")))
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_SINGLE_TOP
                );
        }
        startActivity(intent);
        finish();
    }


    /**
     * Delegates to onServiceBound, so hiding the progress also leaves the login screen.
     */
    @Override
    public void hideProgress() {
        onServiceBound();
    }

    public interface PhoneNumberListener {
        public void onPhoneNumber(String phoneNumber);
    }

    /**
     * When non-empty, this is handed at once to any listener passed to setOtpListener.
     * sendPhoneNumber writes to the session, not to this field.
     */
    String phoneNumber = null;
    /**
     * The session shared with the fragments through getProtocol. Its phone, code and state are
     * written by sendPhoneNumber, submitOtpCode and setState.
     */
    LoginSession protocol = new LoginSession();
    PhoneNumberListener phoneNumberListener = null;

    /**
     * The switch runs on the session's state, while the parameter is a set of ResponseStatus flags
     * tested with hasAllFlags. STATE_DEFAULT clears the stored username and shows number entry
     * without a back-stack entry. STATE_ENTER_NUMBER shows password entry on the back stack unless
     * the MISMATCHED_MSISDN flags are present. Any other state only hides dialog 3. For example,
     * state carrying SHOW_AGREEMENT and UNREGISTRED gives newInstance(agreement message, false);
     * state carrying neither gives newInstance(null, true).
     */
    @Override
    public void setIconResource(int state) {
        hideDialog(3);
        switch (protocol.getState()) {
            case STATE_DEFAULT:
                AppSettings.defaultProps.setUsername("");
                replaceFragment(new OtpNumberFragment(), false);
                break;
            case STATE_ENTER_NUMBER:
                if(!BackupUtils.hasAllFlags(state, ResponseStatus.MISMATCHED_MSISDN.bitWise))
                    replaceFragment(OtpPasswordFragment.newInstance(
                            BackupUtils.hasAllFlags(state, ResponseStatus.SHOW_AGREEMENT.bitWise)?
                                    ResponseStatus.SHOW_AGREEMENT.getMessage(): null,
                            !BackupUtils.hasAllFlags(state, ResponseStatus.UNREGISTRED.bitWise)),
                            true);
                break;
        }
    }

    @Override
    public String getOtpCode() {
        // Returns the phone value stored in the session by sendPhoneNumber.
        return protocol.getPhone();
    }

    @Override
    public LoginSession getProtocol() {
        return protocol;
    }

    @Override
    public void submitOtpCode(String code) {
        protocol.setCode(code);
    }

    @Override
    public void setOtpListener(final PhoneNumberListener listener) {
        // A null listener clears the field. A listener set after the phone number is known is
        // called right away, so it does not have to wait for the next update.
        this.phoneNumberListener = listener;
        if (null != listener && !TextUtils.isEmpty(phoneNumber))
            listener.onPhoneNumber(phoneNumber);

    }

    @Override
    public void startSmsRetriever() {
        // Success and failure are reported to the two listeners, each of which holds this
        // activity.
        Task<Void> task = smsRetrieverClient.startSmsRetriever();
        task.addOnSuccessListener(new SmsRetrievalSuccessListener(this));
        task.addOnFailureListener(new LoginSmsFailureListener(this));
    }

    /**
     * The receiver currently registered on the application context by showCalendar, or null when
     * there is none.
     */
    private BroadcastReceiver smsReceiver = null;

    @Override
    public void onBackPressed() {
        // The visible fragment may consume Back through canPop. With no fragment (null) or a
        // fragment of another type, the exception is swallowed and default Back handling runs.
        try {
            AbstractFragment fragment = (AbstractFragment)
                    getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
            if (fragment.canPop())
                return;
        } catch (Exception ex) {
//            ignore
        }
        super.onBackPressed();
    }

    /**
     * Receiver registration and the SMS client are set up on every creation, including after
     * recreation from saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isBlocked returns true, none of the setup below runs: no layout, no SMS receiver
        // and no SMS client.
        if (isBlocked())
            return;

        AppSettings.initialize(this);

        setContentView(R.layout.layout_login_activity);
        if (findViewById(R.id.login_fragment_container) != null) {
            scrollView = (ScrollView) findViewById(R.id.scrollViewLogin);
            showCalendar();

            smsRetrieverClient = SmsRetriever.getClient(this);

            // On recreation the fragment manager restores the previous fragments, so the splash
            // fragment is added only on first creation.
            if (savedInstanceState != null)
                return;

            SplashFragment firstFragment = new SplashFragment();
            firstFragment.setArguments(getIntent().getExtras());
            // resumed2 is still false during onCreate, so this call is queued. onResumeFragments
            // then replays it through onShowFragment, which replaces rather than adds.
            addFragment(firstFragment, false);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver so the application context no longer holds one that references
        // this activity.
        unregisterSmsReceiver();
    }

    /**
     * Drains all queued fragments in order on each resume.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // This must be set before draining. Otherwise each replayed replaceFragment would re-queue
        // its entry and the loop would poll the same requests forever.
        resumed2 = true;
        PendingFragment pendingFragment;
        while ((pendingFragment = pendingFragments.poll()) != null) {
            // Queued entries always carry false for both trailing flags, and onShowFragment
            // ignores them anyway.
            onShowFragment(pendingFragment.getFragment(),
                    pendingFragment.isAddToBackStack(),
                    pendingFragment.isImmediate(),
                    pendingFragment.isAllowStateLoss()
            );
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // From here until the next onResumeFragments, fragment requests are queued.
        resumed2 = false;
    }

    @Override
    public void onActionModeChanged(boolean actionModeOn) {

    }

    @Override
    public void onFragmentFinished(AbstractFragment fragment) {

    }

    @Override
    public void onShowFragment(AbstractFragment fragment, boolean addToBackStack, boolean animate, boolean replace) {

        // The animate and replace arguments are ignored; every request becomes a replace.
        replaceFragment(fragment, addToBackStack);
    }

    /**
     * Adds the fragment on top of whatever the container holds. When not resumed it is queued, and
     * the replay turns it into a replace.
     */
    public void addFragment(AbstractFragment fragment, boolean addToBackStack) {
        if (resumed2) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.login_fragment_container, fragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        } else {
            pendingFragments.add(new PendingFragment(fragment, addToBackStack, false, false));
        }
    }

    @Override
    public void sendPhoneNumber(String phoneNumber) {
        protocol.setPhone(phoneNumber);
    }

    @Override
    public void setState(LoginSession.LoginState state) {
        protocol.setState(state);
    }

    @Override
    public void onFlagsChanged(boolean areAgreementChanged, boolean isPrivateNumber, boolean areAgreementsReaded) {
        // Nothing changes when the agreements are already read. Otherwise username login is shown
        // without a back-stack entry, after clearing the stored username for one specific
        // DeviceInfo carrier.
        if (areAgreementsReaded)
            return;
        if (DeviceInfo.carrier == DeviceInfo.Carrier.BEZEQINT)
            AppSettings.defaultProps.setUsername("");
        replaceFragment(UsernameLoginFragment.newInstance(
                areAgreementChanged,
                isPrivateNumber), false);
    }

    @Override
    public void setStatusText(String phoneNumber, boolean showAgreement) {
        // Hides dialog 3 through the visible fragment, ignoring the failure when there is none,
        // before swapping in the agreement screen.
        try {
            AbstractFragment fragment = (AbstractFragment)
                    getSupportFragmentManager().findFragmentById(R.id.login_fragment_container);
            fragment.hideFragmentDialog(3);
        } catch (Exception ex) {
//            ignore
        }
        replaceFragment(AgreementFragment.newInstance(
                phoneNumber,
                showAgreement), false);
    }

    /**
     * A deferred fragment request captured while resumed2 is false.
     */
    private class PendingFragment {
        private AbstractFragment fragment;
        private boolean addToBackStack;
        private boolean allowStateLoss;
        private boolean immediate;

        public PendingFragment(AbstractFragment fragment,
                               boolean addToBackStack, boolean immediate, boolean allowStateLoss) {
            this.fragment = fragment;
            this.addToBackStack = addToBackStack;
            this.allowStateLoss = allowStateLoss;
            this.immediate = immediate;
        }

        public AbstractFragment getFragment() {
            return fragment;
        }

        public boolean isAddToBackStack() {
            return addToBackStack;
        }

        public boolean isImmediate() {
            return immediate;
        }

        public boolean isAllowStateLoss() {
            return allowStateLoss;
        }
    }

}
