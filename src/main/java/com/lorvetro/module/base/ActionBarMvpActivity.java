/*
 * Action-bar variant of BaseMvpActivity<P>: isActionBar() reports true, and onCreate looks up the
 * actionbar view after the parent onCreate. The title and back-button helpers forward to that view
 * and are skipped when it is absent. Unlike ActionBarActivity, it has no init() hook and no
 * right-icon helper.
 */
package com.lorvetro.module.base;

import android.os.Bundle;

import com.lorvetro.R;
import com.lorvetro.module.mvp.BasePresenter;
import com.lorvetro.module.widget.ActionBar;

public abstract class ActionBarMvpActivity<P extends BasePresenter> extends BaseMvpActivity<P> {
    protected ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
    }

    @Override
    protected boolean isActionBar() {
        return true;
    }

    protected void setTitleText(String text) {
        if (actionBar != null) {
            actionBar.setCenterText(text);
        }
    }

    //在 oncreat 之后使用方法
    protected void setTitleText(int titleId) {
        if (actionBar != null) {
            actionBar.setCenterText(getString(titleId));
        }
    }

    protected void showBackView(boolean show) {
        if (actionBar != null) {
            actionBar.showBackImg(show);
        }
    }
}
