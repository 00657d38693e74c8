package com.lorvetro.module.mvp;

import android.content.Context;

public abstract class BasePresenter<M, V> {
    protected V view;
    protected Context context;
    private M module;

    public void attachView(V view) {
        this.view = view;
    }

    public void attachContext(Context context) {
        this.context = context;
    }

    public void detachView() {
        view = null;
        context = null;
    }

    protected abstract M createModule();

    public M getModule() {
        if (module == null) {
            module = createModule();
        }
        return module;
    }
}
