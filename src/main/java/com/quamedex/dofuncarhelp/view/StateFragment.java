/*
 * Base fragment that switches between a content view, a lazily inflated error view and a lazily
 * inflated empty view, and keeps at most one loading overlay. Each show method hides whichever of
 * the other views exist, shows its own, then dismisses the loading overlay. contentView is not
 * assigned here, so a subclass supplies it before calling these methods; context is set on attach.
 */
package com.quamedex.dofuncarhelp.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.quamedex.bases.utils.ViewUtil;
import com.quamedex.dofuncarhelp.app.QuamedexApplication;
import com.quamedex.dofuncarhelp.main.R;
import com.quamedex.upgrade.ui.LoadingView;

/**
 * @className StateFragment
 * description 加载状态的fragment
 */
public abstract class StateFragment extends Fragment {

    private static final String TAG = "StateFragment";
    protected Context context;
    protected ViewGroup contentView;
    protected View errorView;
    protected View emptyView;

    private LoadingView mLoadingView;


    protected void dismissLoading(){
        if(mLoadingView!=null) {
            mLoadingView.dismiss();
            mLoadingView=null;
        }
    }
    protected void showLoading(){
        dismissLoading();
        mLoadingView = LoadingView.create(getActivity())
                .setLabel(QuamedexApplication.getAppContext().getString(R.string.upgrade_loading))
                .setCancellable(true)
                .setAnimationSpeed(2) // 2x speed
                .setDimAmount(0.5f);

        mLoadingView.show();
    }



    /**
     * A ViewStub can be inflated only once, so the inflated view is cached in errorView and later
     * calls reuse it; showEmptyView does the same for emptyView.
     */
    protected void showErrorView(ViewStub vsError) {
        if (errorView == null) {
            errorView = vsError.inflate();
        }
        // The empty view is hidden only if it was ever inflated.
        if (emptyView == null) {
            ViewUtil.goneViews(contentView);
        } else {
            ViewUtil.goneViews(contentView, emptyView);
        }
        ViewUtil.showViews(errorView);
        dismissLoading();
    }

    protected void showEmptyView(ViewStub vsEmpty) {
        if (emptyView == null) {
            emptyView = vsEmpty.inflate();
        }
        if (errorView == null) {
            ViewUtil.goneViews(contentView);
        } else {
            ViewUtil.goneViews(contentView, errorView);
        }
        ViewUtil.showViews(emptyView);
        dismissLoading();
    }

    protected void showContentView() {
        if (errorView != null) {
            ViewUtil.goneViews(errorView);
        }
        if (emptyView != null) {
            ViewUtil.goneViews(emptyView);
        }
        ViewUtil.showViews(contentView);
        dismissLoading();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the platform default, which is null, so a subclass overrides this to provide its
        // layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 only this overload exists in the platform, so context is set here; from 23
        // onAttach(Context) has already set it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.context = activity;
        }
    }
}
