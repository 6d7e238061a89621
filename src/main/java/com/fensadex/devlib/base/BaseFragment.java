/*
 * Abstract fragment base built on InnerFragment, paired with BaseActivity, whose constructors
 * delegate to the superclass.
 */
package com.fensadex.devlib.base;

import com.fensadex.devlib.base.inner.InnerFragment;

/**
 * @see BaseActivity
 */
public abstract class BaseFragment extends InnerFragment {

    public BaseFragment() {
        super();
    }

    public BaseFragment(String tagText, String tabTitle) {
        super(tabTitle);
    }
}
