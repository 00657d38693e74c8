/*
 * Base activity for screens with an action bar: isActionBar() reports true, and onCreate looks up
 * the actionbar view after the parent onCreate, then calls the init() hook. The title, back-button
 * and right-icon helpers forward to that view and do nothing when the layout has no actionbar.
 */
package com.lorvetro.module.base;

import android.os.Bundle;
import android.view.View;

import com.lorvetro.R;
import com.lorvetro.module.widget.ActionBar;

public abstract class ActionBarActivity extends BaseActivity {
    protected ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = findViewById(R.id.actionbar);
        // Runs after actionBar is assigned, so a subclass's init() may already use the helpers.
        init();
    }

    @Override
    protected boolean isActionBar() {
        return true;
    }

    protected void init() {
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

    protected void setRightIcon(int ResId, View.OnClickListener listener) {
        if (actionBar != null) {
            actionBar.setRightIcon(ResId, listener);
        }
    }
}
