package com.zalvarel.telenor.refactor.fragmenthelper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Puts fragments into the host's fragment frame, with or without a back-stack entry.
 */
public class FragmentFrameHelper {

    private final FragmentActivity mActivity;
    private final FragmentWrapper mFragmentWrapper;
    private final FragmentManager mFragmentManager;

    public FragmentFrameHelper(FragmentActivity activity, FragmentWrapper fragmentWrapper, FragmentManager fragmentManager) {
        mActivity = activity;
        mFragmentWrapper = fragmentWrapper;
        mFragmentManager = fragmentManager;
    }

    public void replaceFragment(Fragment newFragment) {
        replaceFragment(newFragment, true);
    }

    /**
     * Without a back-stack entry, Back does not bring back the replaced fragment.
     */
    public void replaceFragmentDontAddToBackstack(Fragment newFragment) {
        replaceFragment(newFragment, false);
    }

    public FragmentActivity getActivity() {
        return mActivity;
    }

    private void replaceFragment(Fragment newFragment, boolean addToBackStack) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (addToBackStack) {
            // The unnamed entry lets Back undo this replace and restore the fragment that was in
            // the frame.
            ft.addToBackStack(null);
        }
        // Replaces whatever fragment sits in the wrapper's frame, found by that frame's view id.
        ft.replace(mFragmentWrapper.getFragmentFrame().getId(), newFragment);
        // After the host has saved its state commit() would throw; the screen is still switched
        // then, allowing state loss.
        if (mFragmentManager.isStateSaved()) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
    }
}
