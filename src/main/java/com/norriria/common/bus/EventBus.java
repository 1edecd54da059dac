package com.norriria.common.bus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Process-wide event bus. A sticky event is kept, one per class, and handed to later subscribers.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    private volatile Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public void postSticky(Object event) {
        stickyEvents.put(event.getClass(), event);
        post(event);
    }

    public void removeStickyEvent(Class<?> type) {
        stickyEvents.remove(type);
    }

    /**
     * Events of the given class, starting with the kept sticky one if there is one.
     */
    public <T> Observable<T> toObservable(Class<T> type) {
        Observable<T> events = bus.ofType(type);
        Object sticky = stickyEvents.get(type);
        return sticky == null ? events : events.startWith(type.cast(sticky));
    }

    /**
     * Ends every current subscriber and drops the sticky events.
     */
    public void clear() {
        stickyEvents.clear();
        Subject<Object, Object> old = bus;
        bus = new SerializedSubject<>(PublishSubject.create());
        old.onCompleted();
    }
}
