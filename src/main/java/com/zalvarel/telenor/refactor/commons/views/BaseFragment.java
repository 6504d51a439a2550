/*
 * Gives each fragment one lazily built InjectionRootController from the application's injection
 * root and the host activity. Call it only while attached, since requireActivity throws otherwise.
 */
package com.zalvarel.telenor.refactor.commons.views;

import androidx.fragment.app.Fragment;

import com.zalvarel.telenor.AppController;
import com.zalvarel.telenor.refactor.di.InjectionRootController;

public class BaseFragment extends Fragment {
    private InjectionRootController mInjectionController;

    protected InjectionRootController getCompositionRoot() {
        if (mInjectionController == null) {
            mInjectionController = new InjectionRootController(((AppController) requireActivity().getApplication()).getInjectionRoot(), requireActivity());
        }
        return mInjectionController;
    }
}
