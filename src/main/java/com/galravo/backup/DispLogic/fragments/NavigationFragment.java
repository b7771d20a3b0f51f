/*
 * Tab container that keeps a stack of AbstractFragment screens and shows the top one in
 * R.id.container through the child fragment manager. showFragment edits the stack according to its
 * flags and commits a replace only while the container is resumed. Requests made between onStop
 * and onResume are queued as PendingTransaction entries and replayed in order by onResume.
 * onActivityCreated shows either a fresh root for the tab or the current top, and each change
 * pushes action bar state from the shown fragment to the activity. popFragment and requestBack
 * handle back navigation and keep the root on the stack.
 */
package com.galravo.backup.DispLogic.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.MainActionBarActivity.MainTab;
import com.galravo.backup.DispLogic.login.contract.LoginServiceCommunicate;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

/**
 * Main tab container.
 * This fragment contains a nested navigation stack which is shown as one of the main tabs.
 */
public abstract class NavigationFragment extends Fragment {
    /**
     * The bottom entry is the tab's root; popFragment never removes the last entry.
     */
    Stack<AbstractFragment> fragmentStack = new Stack<AbstractFragment>();
    private Queue<PendingTransaction> pendingQueue = new LinkedList<PendingTransaction>();
    /**
     * True from onResume until onStop; onPause does not clear it.
     */
    private boolean resumed = false;
    MainTab tabType;

    protected abstract void configureTransaction(FragmentTransaction t);

    /**
     * Picks the MainTab whose holder class equals this runtime class. tabType stays null when none
     * matches, and getTabType returns it as is.
     */
    public NavigationFragment()
    {
        for (MainTab tab : MainTab.values()) {
            if(getClass().equals(tab.getHolderTab()))
            {
                tabType = tab;
                break;
            }
        }
    }
    private void updateActionBar(AbstractFragment af) {
        // Runs only when the activity implements LoginServiceCommunicate. The progress flag is
        // true only if the tab shows progress and the fragment is not full screen; for example,
        // shouldShowProgress true with isFullScreen true gives false.
        if (LoginServiceCommunicate.class.isInstance(getActivity())) {
            ((LoginServiceCommunicate)getActivity()).setEnabled2(getTabType().shouldShowProgress() && !af.isFullScreen());
            ((LoginServiceCommunicate)getActivity()).setVisible(getTabType().shouldShowBanner());
            ((LoginServiceCommunicate)getActivity()).setStateListener(af.getActionBarMode());
        }
    }

    public void showFragment(AbstractFragment fragment, boolean addToBack, boolean replace, boolean newTask) {
        if (resumed) { // actual transaction is postponed until resume is called
            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            // newTask pops and finishes every entry; otherwise replace pops and finishes only the
            // top, which throws EmptyStackException on an empty stack.
            if (newTask) {
                while (fragmentStack.size() > 0) {
                    AbstractFragment af = fragmentStack.pop();
                    af.onFinish();
                }
            } else {
                if (replace) {
                    AbstractFragment af = fragmentStack.pop();
                    af.onFinish();
                }
            }
            // A fragment shown without addToBack or newTask is displayed but not pushed. For
            // example, replace true with addToBack false pops the old top and leaves the new
            // fragment off the stack.
            if (addToBack || newTask) {
                fragmentStack.push(fragment);
            }
            t.replace(R.id.container, fragment);
            updateActionBar(fragment);
            t.commit();
        } else {
            // Arguments are stored as push=addToBack, pop=replace, clear=newTask, matching the
            // order in which onResume passes them back.
            pendingQueue.add(new PendingTransaction(fragment, addToBack, replace, newTask));
        }
    }
    public int getStackSize() {
        return fragmentStack.size();
    }

    public MainTab getTabType() {
        return tabType;
    }

    public boolean popFragment() // returns false only if the root fragment is on top and does not handle back itself
    {
        if (!fragmentStack.peek().canPop()) { // the top fragment may handle back by itself
            if (fragmentStack.size() == 1) {
                return false;
            } else {
                // Discards the top and shows the entry below it again; onFinish is not called on
                // the discarded fragment here.
                AbstractFragment af = fragmentStack.pop();
                af = fragmentStack.peek();
                getChildFragmentManager().beginTransaction().replace(R.id.container, af).commit();
                updateActionBar(af);
            }
        }
        return true;
    }

    public AbstractFragment getTopFragment() {
        return fragmentStack.size() == 0 ? null : fragmentStack.peek();
    }
    public void removeTop (){
        // Pops without a transaction or onFinish, so the displayed view stays as it is until the
        // next show.
        fragmentStack.pop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On first creation the tab's root is built by reflection, and configureTransaction lets
        // subclasses add to the same transaction. When the stack already has entries, its top is
        // shown again instead.
        if (fragmentStack.size() == 0) {
            AbstractFragment top = null;
            try {
                top = (AbstractFragment) getTabType().getRootFragment().newInstance();
            } catch (Exception e) {}
            updateActionBar(top);
            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            this.configureTransaction(t);
            t.replace(R.id.container, top).commit();
            fragmentStack.push(top);
        } else {
            updateActionBar(fragmentStack.peek());
            getChildFragmentManager().beginTransaction().replace(R.id.container, fragmentStack.peek()).commit();
        }
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results to the top screen; with an empty stack the default Fragment handling
        // applies.
        Fragment f = getTopFragment();
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Every queued request is replayed in the order it was made.
        PendingTransaction p;
        // resumed is already true, so each replayed showFragment commits at once instead of being
        // queued again.
        while ((p = pendingQueue.poll()) != null) {
            showFragment(p.getFragment(), p.getPush(), p.getPop(),  p.getClear());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
    }


    public void requestBack(AbstractFragment request) {
        // Back is ignored while only the root is on the stack; otherwise the activity's back
        // handling takes over.
        if (fragmentStack.size() == 1) {
            return;
        }
        getActivity().onBackPressed();
    }





    /**
     * Record of one postponed showFragment call, kept until onResume replays it.
     */
    private class PendingTransaction
    {
        private AbstractFragment fragment;
        private boolean push;
        private boolean clear;
        private boolean pop;

        public PendingTransaction(AbstractFragment fragment, boolean push, boolean pop, boolean clear)
        {
            this.fragment = fragment;
            this.push = push;
            this.pop = pop;
            this.clear = clear;

        }
        public AbstractFragment getFragment() { return fragment; }

        public boolean getPush() { return push; }

        public boolean getClear() { return clear; }

        public boolean  getPop () {return pop;}
    }

}
