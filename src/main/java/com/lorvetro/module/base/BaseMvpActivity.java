/*
 * Creates the presenter and attaches the activity as view and context before
 * BaseActivity.onCreate, so the presenter exists when initView runs; the view is detached on
 * destroy.
 */
package com.lorvetro.module.base;

import android.os.Bundle;

import com.lorvetro.module.mvp.BasePresenter;

public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseActivity {
    protected P presenter;

    protected abstract P createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        presenter = createPresenter();
        presenter.attachView(this);
        presenter.attachContext(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
