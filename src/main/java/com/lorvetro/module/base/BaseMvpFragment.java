/*
 * Creates the presenter after BaseFragment.onCreate, attaching the fragment as view and mContext
 * as context; the view is detached in onDestroy.
 */
package com.lorvetro.module.base;

import android.os.Bundle;

import com.lorvetro.module.mvp.BasePresenter;

public abstract class BaseMvpFragment<P extends BasePresenter> extends BaseFragment {
    protected P presenter;

    protected abstract P createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        presenter.attachView(this);
        presenter.attachContext(mContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
