/*
 * Base for plain fragments. onCreateView inflates the subclass's XmlResourceParser layout without
 * attaching it to the container, and onViewCreated then calls initViews, initData and initListener
 * in that order, so listeners can rely on views and data already being in place. The context comes
 * from the activity at attach, is set again in onCreateView and is cleared at detach, and the
 * toast and progress helpers use it. The progress dialog is created lazily and dismissed in
 * onDestroy.
 */
package com.norriria.common.tools.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norriria.common.rx.RxUtils;
import com.norriria.common.tools.widget.ToastHelper;

import rx.Subscription;

public abstract class BaseFragment extends Fragment {
    protected View rootView;
    /**
     * Non-null only between onAttach and onDetach, so helpers called outside that span pass a null
     * context.
     */
    protected Context context;
    protected LayoutInflater inflater;
    private ProgressDialog progressDialog;
    private Subscription subscription;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        rootView = inflater.inflate(getLayout(), container, false);
        this.inflater = inflater;
        //拦截触摸事件，防止点击穿透到下层视图
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initData();
        initListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup runs in onDestroy, not onDestroyView, so the progress dialog is dismissed only
        // when the fragment itself is destroyed.
        RxUtils.unsubscribe(subscription);
        dismissProgressDialog();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set here as well as in onCreateView, so the helpers have a context from attach onward.
        this.context = activity;
    }

    public abstract XmlResourceParser getLayout();

    public abstract void initViews(View view);

    public abstract void initData();

    public abstract void initListener();


    public void showToast(String msg) {
        // On API 25 the platform Toast is used; every other level goes through ToastHelper.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            ToastHelper.makeText(context, Toast.LENGTH_SHORT, msg).show();
        }
    }

    public void showLongToast(String msg) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        } else {
            ToastHelper.makeText(context, Toast.LENGTH_LONG, msg).show();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            // Created once with the current context and then reused. Back cancels it, but a touch
            // outside does not.
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } else
            progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
