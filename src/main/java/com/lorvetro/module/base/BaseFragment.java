/*
 * Base fragment that wraps each subclass layout inside a shared frame holding a content area and
 * an empty-state stub. onCreate keeps the host activity and a LoadingDialog. onCreateView inflates
 * the frame and puts the getLayoutId() layout into fl_content. onViewCreated then calls initView()
 * and, if regEvent() is true, registers with the default EventBus until onDestroy. The empty and
 * error helpers show the stub with a text, an image resource and a click that calls onPageClick().
 */
package com.lorvetro.module.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorvetro.R;
import com.lorvetro.module.bean.Event;
import com.lorvetro.module.widget.loading.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment {

    private ViewStub emptyView;
    protected LoadingDialog loadingDialog;
    protected Activity mContext;
    protected View rootView;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is read here, so mContext and loadingDialog are set before any view
        // callback runs.
        mContext = getActivity();
        loadingDialog = new LoadingDialog(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_base, container, false);
        ViewGroup fl_content = rootView.findViewById(R.id.fl_content);
        // The subclass layout is inflated with no parent and then added, so its root's layout_
        // attributes are not applied and fl_content's default params are used instead.
        fl_content.addView(getLayoutInflater().inflate(getLayoutId(),null));
        return rootView;
    }

    protected abstract void initView();

    protected abstract int getLayoutId();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView() runs after onCreateView has built rootView, so subclasses can look up their
        // views here.
        initView();
        if (regEvent() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (regEvent() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Subclasses return true to be registered and to receive onEventBus calls on the main thread;
     * the same check guards unregistering in onDestroy.
     */
    protected boolean regEvent() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Event event) {
    }

    protected void showEmptyView() {
        showEmptyOrErrorView(getString(R.string.no_data), 0);
    }

// empty 点击事件

    protected void onPageClick() {

    }

    protected void showErrorView() {
        showEmptyOrErrorView(getString(R.string.no_data), 0);
    }


    public void showEmptyOrErrorView(String text, int id) {
        // The stub can be found only until its first inflation, so it is kept from then on. Making
        // it visible inflates it, after which iv_empty, tv_empty and ll_empty exist.
        ViewStub stub = rootView.findViewById(R.id.vs_empty);
        if (stub != null) emptyView = stub;
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            // An id of 0 clears the image background, which is what showEmptyView passes.
            rootView.findViewById(R.id.iv_empty).setBackgroundResource(id);
            ((TextView) rootView.findViewById(R.id.tv_empty)).setText(text);
            rootView.findViewById(R.id.ll_empty).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPageClick();
                }
            });
        }
    }

    /**
     * Before any show call, emptyView is null and this does nothing.
     */
    protected void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }


    public void visible(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void invisible(View... views) {
        for (View view : views) {
            view.setVisibility(View.INVISIBLE);
        }
    }
}
