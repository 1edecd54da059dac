/*
 * Ends a subscription if it is still active; null or already ended ones are left alone.
 */
package com.norriria.common.rx;

import rx.Subscription;

public class RxUtils {

    public static void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
