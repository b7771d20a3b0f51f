/*
 * Base fragment that forwards its navigation, dialog and action-mode requests to three
 * collaborators: a FragmentStateListener, a DialogHandler and an ExitGuard. Each is taken from the
 * hosting activity when the activity implements that interface; otherwise a default is used that
 * does nothing or never blocks. showFragment and finishFragment first call beforeShow, then hand
 * the request to the state listener. The many dialog methods are aliases that end in one of the
 * handler calls made by the ItemSelectionCallbacks methods. buildDialogSpec maps fixed dialog ids
 * to configured CustomDialog builders whose listeners report back through select, and subclasses
 * override hooks such as onFinish, isFullScreen, canPop and getActionBarMode.
 */
package com.galravo.backup.DispLogic.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.ItemSelectionCallbacks;
import com.galravo.backup.DispLogic.SyncBarController.SyncBarMode;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.VayoDialogFragment.VayoDialogBuilder;

public class AbstractFragment extends Fragment implements ItemSelectionCallbacks {

    /**
     * Set to true by startActionMode only when the activity returned a mode, and cleared by
     * finishActionMode.
     */
    private boolean actionModeActive;
    /**
     * The three collaborators stay null until their getter first runs; after that the resolved
     * object is cached for the life of this instance.
     */
    private FragmentStateListener stateListener = null;
    private DialogHandler dialogHandler = null;
    private ExitGuard exitGuard = null;

    /**
     * Resolves the guard on first use: the activity itself if it implements ExitGuard, otherwise a
     * DefaultExitGuard. If this first runs while detached, getActivity() is null and the
     * instanceof test fails, so the default stays cached even after attaching.
     */
    private ExitGuard getExitGuard() {
        if (exitGuard == null) {
            if (getActivity() instanceof ExitGuard)
                exitGuard = (ExitGuard) getActivity();
            else
                exitGuard = new DefaultExitGuard(this);
        }
        return exitGuard;
    }
    /**
     * Same lazy resolution as getExitGuard, falling back to NoOpDialogHandler, whose queries all
     * answer false or null.
     */
    private DialogHandler getDialogHandler() {
        if (dialogHandler == null) {
            if (getActivity() instanceof DialogHandler)
                dialogHandler = (DialogHandler) getActivity();
            else
                dialogHandler = new NoOpDialogHandler(this);
        }
        return dialogHandler;
    }
    /**
     * Same lazy resolution, falling back to NoOpStateListener, so showFragment and finishFragment
     * do nothing unless the activity implements FragmentStateListener.
     */
    private FragmentStateListener getStateListener() {
        if (stateListener == null) {
            if (getActivity() instanceof FragmentStateListener)
                stateListener = (FragmentStateListener) getActivity();
            else
                stateListener = new NoOpStateListener(this);
        }
        return stateListener;
    }

    /**
     * Shorthand for a plain show that neither replaces the top entry nor starts a new task.
     */
    public void showFragment(AbstractFragment fragment, boolean addToBack) {
        showFragment(fragment, addToBack, false, false);
    }


    /**
     * Reports that the dialog with this id was answered or cancelled; every listener wired in
     * buildDialogSpec ends here.
     */
    @Override
    public void select(int id) {
        getDialogHandler().onDialogDismissed(this, id);
    }

    /**
     * Returns the handler's dialog fragment for the id; the no-op handler gives null.
     */
    @Override
    public VayoDialogFragment getItem2(int id) {
        return getDialogHandler().createDialogHolder(this, id);
    }

    /**
     * Asks the handler whether it took the dialog id; the no-op handler answers false for every
     * id.
     */
    @Override
    public boolean isSelected(int id) {
        return getDialogHandler().isDialogHandled(this, id);
    }

    /**
     * Default action bar mode; NavigationFragment.updateActionBar passes the shown fragment's
     * value to the activity, so a subclass overrides this to change the bar.
     */
    public SyncBarMode getActionBarMode() {
        return SyncBarMode.Normal;
    }

    /**
     * Requires an attached fragment because getActivity() is dereferenced. Returns early when no
     * view in the activity holds focus, since then there is no window token to hide the keyboard
     * from.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Wraps the builder from buildDialogSpec in a new dialog fragment. For example, id 8 yields a
     * fragment holding the critical failure dialog, while an id with no case, such as 10, gives a
     * null builder and so null here.
     */
    public VayoDialogFragment buildDialogHolder(int id) {
        CustomDialog.Builder builder = buildDialogSpec(id);
        if (builder != null) {
            VayoDialogFragment dialog = new VayoDialogFragment();
            dialog.setDialogBuilder(builder);
            return dialog;
        } else {
            return null;
        }
    }

    /**
     * True only if the guard blocks; the default guard never does.
     */
    public boolean isBlocked() {
        return getExitGuard().isBlocked();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so an instance of a subclass prints as, for example,
        // AbstractFragment{ FragmentHolderFragment }.
        return "AbstractFragment{ " + getClass().getSimpleName() + " }";
    }

    /**
     * beforeShow runs before the listener sees the request, so the dialog handler is told first;
     * the three flags are passed on unchanged.
     */
    public void showFragment(AbstractFragment fragment, boolean addToBack, boolean replace, boolean newTask) {
        beforeShow();
        getStateListener().onShowFragment(fragment, addToBack, replace, newTask);
    }

    /**
     * Reports a dialog instance the fragment has hidden, as opposed to select, which reports by
     * id.
     */
    public void dismissDialog(DialogInterface dialog) {
        getDialogHandler().onDialogHidden(this, dialog);
    }

    public void beforeShow() {
        getDialogHandler().onBeforeShow(this);
    }

    /**
     * The order is: the handler's onBeforeShow, then the subclass onFinish hook, then
     * onFragmentFinished, so the hook runs before the listener is told.
     */
    public void finishFragment() {
        beforeShow();
        onFinish();
        getStateListener().onFragmentFinished(this);

    }

    /**
     * Hook for subclasses, empty by default; NavigationFragment also calls it directly when it
     * pops this fragment off its stack.
     */
    protected void onFinish() {
    }

    /**
     * True while attached to an activity; the lazy getters and hideKeyboard depend on this.
     */
    public boolean isAttached() {
        return getActivity() != null;
    }



    /**
     * Common setup for the answerable dialogs: sets the type and wires a ButtonRequestListener and
     * a CancelRequestListener, which both report dialogId back through select.
     */
    private CustomDialog.Builder buildDialog(int dialogId, CustomDialog.DialogType type) {
        CustomDialog.Builder builder = new CustomDialog.Builder(dialogId);
        builder.setType(type);
        builder.setButtonClickListener(new ButtonRequestListener(this, dialogId));
        builder.setCancelListener(new CancelRequestListener(this, dialogId));
        return builder;
    }


    /**
     * Builds the standard dialog for the given id, or returns null for an unknown id.
     */
    public CustomDialog.Builder buildDialogSpec(int id) {
        CustomDialog.Builder builder = null;
        // Ids 1, 2, 4, 5 and 6 go through buildDialog, so any button press or cancel reports the
        // same id through select. Ids 3 and 7 are progress dialogs with no listeners. Ids 8 and 9
        // use their own listeners with fixed ids, and 8 also finishes the fragment. Any other id
        // leaves builder null.
        switch (id) {
            case 1:
                builder = buildDialog(id, CustomDialog.DialogType.CRITICAL);
                builder.setCancelable2(false);
                break;
            case 2:
                builder = buildDialog(id, CustomDialog.DialogType.CONFIRM);
                builder.setCancelable2(false);
                break;

            case 4:
                // The literal 4 equals id in this case, so the listeners still report 4.
                builder = buildDialog(4, CustomDialog.DialogType.CRITICAL);
                builder.setMessage(getText(R.string.Procedure_failure));
                break;

            case 5:
                builder = buildDialog(id, CustomDialog.DialogType.CONFIRM_CRITICAL);
                builder.setCancelable2(false);
                break;

            case 3:
                builder = new CustomDialog.Builder(3);
                builder.setType(CustomDialog.DialogType.PROGRESS_INDETERMINATE);
                builder.setCancelable2(false);
                builder.setMessage(getText(R.string.Please_wait));
                break;
            case 7:
                builder = new CustomDialog.Builder(id);
                builder.setType(CustomDialog.DialogType.PROGRESS_INDETERMINATE);
                builder.setMessage(getText(R.string.Canceling));
                builder.setCancelable2(false);
                break;
            case 6:
                builder = buildDialog(id, CustomDialog.DialogType.INFO);
                builder.setCancelable2(true);
                break;

            case 8:
                // Built directly rather than through buildDialog because its listeners do more
                // than report the id: FailureButtonListener and FailureOnCancelListener also call
                // finishFragment.
                builder = new CustomDialog.Builder(8);
                builder.setType(CustomDialog.DialogType.CRITICAL);
                builder.setButtonClickListener(new FailureButtonListener(this));
                builder.setCancelListener(new FailureOnCancelListener(this));
                builder.setMessage(getText(R.string.Procedure_failure));
                break;
            case 9:
                builder = new CustomDialog.Builder(9);
                builder.setType(CustomDialog.DialogType.INFO);
                builder.setPositiveResId(R.string.Close);
                builder.setButtonClickListener(new CloseButtonListener(this));
                builder.setCancelListener(new CloseOnCancelListener(this));
                builder.setMessage(getText(R.string.dlg_wait_for_last_op));
                break;
        }
        return builder;
    }

    @Override
    public boolean setItem(CustomDialog.Builder dialogBuilder, int id) {
        // Forwards a caller-built dialog to the handler; the returned flag is the handler's
        // answer, which is false with the no-op handler.
        return getDialogHandler().onDialogRequested(this, dialogBuilder, id);
    }

    @Override
    public boolean addItem(int itemId, VayoDialogBuilder optionsBuilder) {
        // Forwards an options dialog for itemId; as with setItem, the result is whatever the
        // handler answers.
        return getDialogHandler().onOptionSelected(this, itemId, optionsBuilder);
    }

    @Override
    public void removeItem(int dlg) {
        // Reports an action on dialog dlg through the handler's onDialogAction, a separate path
        // from the dismissal reported by select.
        getDialogHandler().onDialogAction(this, dlg);
    }

    public void showDialog(DialogInterface alert) {
        getDialogHandler().onDialogShown(this, alert);
    }

    // The dialog helpers under the names their callers use: show by id, hide by id, show with
    // overrides, show a builder, find.
    public boolean showDialogById(int id) {
        return isSelected(id);
    }

    public boolean displayDialog(int id) {
        return isSelected(id);
    }

    public boolean showDialogId(int id) {
        return isSelected(id);
    }

    public boolean showProgressDialog(int id) {
        return isSelected(id);
    }

    /**
     * Every hide, dismiss, cancel or close by id funnels into select, which the handler receives
     * as onDialogDismissed.
     */
    public void closeDialog(int id) {
        select(id);
    }

    public void closeDialog(DialogInterface dialog) {
        dismissDialog(dialog);
    }

    public void hideDialog(int id) {
        select(id);
    }

    public void removeDialog(int id) {
        select(id);
    }

    public void dismissDialog(int id) {
        select(id);
    }

    public void dismissDialogById(int id) {
        select(id);
    }

    public void hideProgressDialog(int id) {
        select(id);
    }

    public void hideFragmentDialog(int id) {
        select(id);
    }

    public boolean buildDialog(int id, VayoDialogBuilder optionsBuilder) {
        return addItem(id, optionsBuilder);
    }

    public boolean showStateDialog(int id, VayoDialogBuilder optionsBuilder) {
        return addItem(id, optionsBuilder);
    }

    public boolean showCustomDialog(CustomDialog.Builder dialogBuilder, int id) {
        return setItem(dialogBuilder, id);
    }

    public boolean requestDialog(CustomDialog.Builder dialogBuilder, int id) {
        return setItem(dialogBuilder, id);
    }

    public boolean showBuilderDialog(CustomDialog.Builder dialogBuilder, int id) {
        return setItem(dialogBuilder, id);
    }

    public boolean buildDialog(CustomDialog.Builder dialogBuilder, int id) {
        return setItem(dialogBuilder, id);
    }

    public VayoDialogFragment findDialog(int id) {
        return getItem2(id);
    }

    /**
     * Id-only show requests all resolve to isSelected, so they only query the handler and build
     * nothing here; whether a dialog appears is up to the handler.
     */
    public boolean showDialog(int id) {
        return isSelected(id);
    }

    public boolean showDialog(int id, VayoDialogBuilder optionsBuilder) {
        return addItem(id, optionsBuilder);
    }

    public void onDialogAction(int id) {
        removeItem(id);
    }

    public void onDialogDismissed(int id) {
        select(id);
    }

    public void cancelDialog(int id) {
        select(id);
    }

    public void handleDialog(int id) {
        select(id);
    }

    public void onDialogDismissed(DialogInterface dialog) {
        dismissDialog(dialog);
    }

    public void onDialogClosed(DialogInterface dialog) {
        dismissDialog(dialog);
    }

    public void onDialogDone(DialogInterface dialog) {
        dismissDialog(dialog);
    }

    public void onDialogCanceled(DialogInterface dialog) {
        dismissDialog(dialog);
    }

    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Casts the activity to AppCompatActivity, so the host must be one; a null result means no
        // mode was started.
        ActionMode am = ((AppCompatActivity) getActivity()).startSupportActionMode(callback);
        actionModeActive = (am != null);

        if (actionModeActive) {
            // Entering action mode notifies the listener with false, and leaving it notifies with
            // true, matching the interface's mayReload flag.
            getStateListener().onActionModeChanged(false);
        }
        return am;
    }

    public void finishActionMode(ActionMode mode) {
        if (mode != null) {
            mode.finish();
        }
        // Called even when mode is null, so the listener is told about leaving action mode whether
        // or not one was running.
        getStateListener().onActionModeChanged(true);
        actionModeActive = false;
    }

    /**
     * Empty hook; nothing in this class calls it.
     */
    public void onActionModeChanged(boolean reload) {
    }

    /**
     * Read by NavigationFragment.updateActionBar, where returning true turns the progress flag
     * off.
     */
    public boolean isFullScreen() {
        return false;
    }

    /**
     * Read by NavigationFragment.popFragment, where returning true makes back count as handled
     * without popping the stack.
     */
    public boolean canPop() {
        return false;
    }

}
