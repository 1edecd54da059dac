package com.norriria.common.rx;

import com.norriria.common.bus.EventBus;
import com.norriria.common.event.BusEvent;
import com.norriria.common.event.EventCode;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Subscriptions to the event bus, delivered on the main thread, and main-thread delays.
 */
public class RxHelper {
    private static final CompositeSubscription subscriptions = new CompositeSubscription();

    public interface Callback {
        void doNext(long time);
    }

    public interface EventCallback {
        void onEvent(BusEvent event);
    }

    public interface SubscriptionListener {
        void onEvent(EventCode event);
    }

    /**
     * Delivers BusEvents to the callback unless the given subscription is still active; answers
     * the subscription that does, for the caller to keep and end.
     */
    public static Subscription subscribeEvent(Subscription subscription, final EventCallback callback) {
        return subscribe(subscription, BusEvent.class, new Action1<BusEvent>() {
            @Override
            public void call(BusEvent event) {
                callback.onEvent(event);
            }
        });
    }

    /**
     * Delivers EventCodes to the listener unless the given subscription is still active; answers
     * the subscription that does.
     */
    public static Subscription subscribe(Subscription subscription, final SubscriptionListener listener) {
        return subscribe(subscription, EventCode.class, new Action1<EventCode>() {
            @Override
            public void call(EventCode event) {
                listener.onEvent(event);
            }
        });
    }

    /** The new subscription leaves the kept set once it ends, however it is ended. */
    private static <T> Subscription subscribe(Subscription subscription, Class<T> type, Action1<T> action) {
        if (subscription == null || subscription.isUnsubscribed()) {
            final Subscription[] made = new Subscription[1];
            made[0] = EventBus.getInstance().toObservable(type)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnUnsubscribe(new Action0() {
                        @Override
                        public void call() {
                            subscriptions.remove(made[0]);
                        }
                    }).subscribe(action);
            subscriptions.add(made[0]);
            subscription = made[0];
        }
        return subscription;
    }

    /**
     * Calls doNext on the main thread after the given milliseconds.
     */
    public static void delay(long millis, final Callback callback) {
        Observable.timer(millis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long time) {
                        callback.doNext(time);
                    }
                });
    }

    /**
     * Ends every subscription made through this class.
     */
    public static void unsubscribeAll() {
        subscriptions.clear();
    }
}
