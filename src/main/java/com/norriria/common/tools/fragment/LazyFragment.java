/*
 * Fragment base that holds back work until the fragment is actually shown, as with pages whose
 * visibility hint is set by a pager. The first view is cached. Visibility reported through
 * setUserVisibleHint, or already true when that view is created, runs onFirstUserVisible once and
 * onVisibilityChanged on each change, and dataLoaded makes sure a hidden callback only follows a
 * visible one. onViewCreated also loads a typeface from assets, runs initViews and initData,
 * subscribes to bus events and starts a one-shot 500 ms timer for onDelayedLoad; onDestroy cancels
 * both the timer and the event subscription.
 */
package com.norriria.common.tools.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norriria.common.event.BusEvent;
import com.norriria.common.rx.RxHelper;
import com.norriria.common.rx.RxUtils;
import com.norriria.common.tools.widget.ToastHelper;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public abstract class LazyFragment extends Fragment {
    protected Context context;
    /**
     * True from resetState until the first onFirstUserVisible call, so that hook runs at most once
     * per fragment instance.
     */
    private boolean firstVisible;           //是否第一次可见
    /**
     * Set after a visible callback; it lets setUserVisibleHint(false) report hidden only when
     * visible was reported before.
     */
    private boolean dataLoaded;             //是否已加载
    private boolean preloadEnabled;         //是否预加载
    /**
     * Holds the first view created; only resetState in onCreate clears it, so views created later
     * do not replace it.
     */
    private View cachedView;
    private Subscription subscription, timerSubscription;
    protected Typeface typeface;
    protected LayoutInflater inflater;
    protected View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Must run before any view exists, because onViewCreated treats a null cachedView as the
        // first creation.
        resetState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        // Only the first view enters this block. preloadEnabled is true from resetState and
        // nothing here changes it, so the super call below always receives that first view, while
        // initViews gets the current one.
        if (cachedView == null) {
            cachedView = view;
            // Handles a hint that was already true before the view existed: a fragment outside a
            // pager, whose hint defaults to true, or a pager page whose earlier setUserVisibleHint
            // was ignored because cachedView was still null. The version check guards
            // getUserVisibleHint, which exists from API 15.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && getUserVisibleHint()) {
                //第一次可见，则执行第一次加载逻辑
                if (firstVisible) {
                    onFirstUserVisible();
                    firstVisible = false;
                }
                onVisibilityChanged(true);
                //设置已加载
                dataLoaded = true;
            }
        }

        //当需要预加载，而且View已经缓存，则使用缓存的View
        super.onViewCreated(preloadEnabled && cachedView != null ? cachedView : view, savedInstanceState);

        // Read from the activity's assets on every view creation, so getActivity() must be
        // non-null at this point.
        typeface = Typeface.createFromAsset(this.getActivity().getAssets(), "fonts/BSTFont.ttf");//字体库

        initViews(view);
        initData();
        subscribeEvents();
        // After 500 ms, onDelayedLoad runs on the main thread, unless the fragment is destroyed
        // first.
        scheduleDelayed(timerSubscription, 500, new RxHelper.Callback() {
            @Override
            public void doNext(long time) {
                onDelayedLoad();
            }
        });
    }

    /**
     * 延时加载
     */
    private void scheduleDelayed(Subscription subscription, long delay, final RxHelper.Callback callback) {
        // Observable.timer emits once after the delay. observeOn delivers on the main thread,
        // where the callback runs and then the subscription is released through cancelTimer.
        timerSubscription = Observable.timer(delay, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long time) {
                onTimerFired(time);
            }

            public void onTimerFired(Long time) {
                if (callback != null) {
                    callback.doNext(time);
                }
                cancelTimer();
            }
        });
    }

    /**
     * 取消定时器
     */
    private void cancelTimer() {
        // Skips a timer that was never started or is already released, so the call from onDestroy
        // after the timer has fired does nothing.
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
    }

    /**
     * 延迟加载
     * 子类必须重写此方法
     */
    public abstract void onDelayedLoad();


    private void resetState() {
        firstVisible = true;
        dataLoaded = false;
        cachedView = null;
        preloadEnabled = true;
    }

    public abstract XmlResourceParser getLayout();

    public abstract void initViews(View view);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that come before the first view are ignored here and picked up through
        // getUserVisibleHint in onViewCreated. Example: a page shown, hidden and shown again gets
        // onFirstUserVisible once, then onVisibilityChanged true, false, true.
        if (cachedView != null) {
            //第一次可见，则执行第一次加载逻辑
            if (firstVisible && isVisibleToUser) {
                onFirstUserVisible();
                firstVisible = false;
            }
            //如果Fragment可见，则执行加载
            if (isVisibleToUser) {
                onVisibilityChanged(true);
                dataLoaded = true;
            } else {
                //已加载，如果Fragment不可见，则执行“no-visible”逻辑
                if (dataLoaded) {
                    // Clearing the flag first means repeated false hints produce only one hidden
                    // callback.
                    dataLoaded = false;
                    onVisibilityChanged(false);
                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void subscribeEvents() {
        subscription = RxHelper.subscribeEvent(subscription, new RxHelper.EventCallback() {
            @Override
            public void onEvent(BusEvent busEvent) {
                LazyFragment.this.onEvent(busEvent);
            }
        });
    }

    public abstract void onEvent(BusEvent event);

    /**
     * 数据初始化
     */
    public abstract void initData();

    /**
     * 第一次对用户可见时调用
     */
    protected void onFirstUserVisible() {
    }

    /**
     * 可见状态变化时调用
     */
    protected void onVisibilityChanged(boolean isVisible) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released in onDestroy, not onDestroyView, so both outlive a destroyed view while the
        // fragment instance is kept.
        cancelTimer();
        RxUtils.unsubscribe(subscription);
    }

    public void showToast(String message) {
        // Same split as the other base classes: the platform Toast on API 25 only, ToastHelper
        // everywhere else.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            ToastHelper.makeText(context, Toast.LENGTH_SHORT, message).show();
        }
    }
}
