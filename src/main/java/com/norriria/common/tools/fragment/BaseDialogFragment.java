/*
 * Dialog-fragment base that inflates the subclass's XmlResourceParser layout, makes the dialog
 * window a transparent, unpadded and centered frame, and passes bus events to the subclass.
 * onCreate sets the context and a no-title style. onCreateView styles the window, calls initViews
 * and subscribes to events, and onDestroyView drops that subscription, so the event subscription
 * follows the view's lifetime. Subclasses also get a lazily built progress dialog and toast
 * helpers.
 */
package com.norriria.common.tools.fragment;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.norriria.common.event.BusEvent;
import com.norriria.common.rx.RxHelper;
import com.norriria.common.rx.RxUtils;
import com.norriria.common.utils.ResUtils;
import com.norriria.common.tools.widget.ToastHelper;

import rx.Subscription;

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Set from getActivity() in onCreate; the progress dialog and toast helpers use it, so they
     * depend on onCreate having run.
     */
    protected Context context;
    private ProgressDialog progressDialog;
    /**
     * Captured in onCreateView; adjustSoftInputMode dereferences it, so that method needs the view
     * to have been created first.
     */
    private Window window;
    public Subscription eventSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        setStyle(DialogFragment.STYLE_NO_TITLE, ResUtils.getStyleId("DPQFloatTheme"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so layout_* attributes on the layout's root element get no
        // parent to apply to; the window settings below shape the dialog instead.
        View view = inflater.inflate(getLayout(), null, false);
        window = getDialog().getWindow();
        window.setBackgroundDrawable(ResUtils.getDrawable("transparent_bg"));
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = 1.0f;
        window.setAttributes(layoutParams);
        if (layoutParams != null) {
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        }
        initViews(view);
        subscribeEvents();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // With no dialog, showsDialog is switched off before super runs so that DialogFragment
        // does not try to put the view into a dialog.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with subscribeEvents in onCreateView, so a recreated view does not leave an
        // earlier subscription delivering events.
        RxUtils.unsubscribe(eventSubscription);
    }

    private void subscribeEvents() {
        // The previous subscription is handed to RxHelper and its return value replaces the field;
        // every received event goes straight to the subclass's onEvent.
        eventSubscription = RxHelper.subscribeEvent(eventSubscription, new RxHelper.EventCallback() {
            @Override
            public void onEvent(BusEvent busEvent) {
                BaseDialogFragment.this.onEvent(busEvent);
            }
        });
    }

    public abstract void onEvent(BusEvent event);

    protected abstract XmlResourceParser getLayout();

    protected abstract void initViews(View view);

    public void adjustSoftInputMode() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void showProgressDialog() {
        // Built once on first use and kept; later calls only show the same instance again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ResUtils.getStyleId("DPQFloatTheme"));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } else
            progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) progressDialog.dismiss();
    }

    public void showToast(String msg) {
        // Only API 25 uses the platform Toast; every other level uses ToastHelper, with the same
        // short duration.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            ToastHelper.makeText(context, Toast.LENGTH_SHORT, msg).show();
        }
    }

    public void showMessage(String msg) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        } else {
            ToastHelper.makeText(context, Toast.LENGTH_LONG, msg).show();
        }
    }
}
