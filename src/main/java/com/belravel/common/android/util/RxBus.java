package com.belravel.common.android.util;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * App event bus (RxJava 1). Events are delivered synchronously on the posting thread; handlers
 * that touch views re-post to the main thread themselves. The last posted event is kept as a
 * sticky event: a new registration for its class receives it at once, until
 * {@link #removeLastStickyEvent()} clears it.
 */
public class RxBus {

    private static final RxBus INSTANCE = new RxBus();
    private static final Map<String, RxBus> NAMED = new HashMap<>();

    private final Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());
    private volatile Object lastStickyEvent;

    public static RxBus getInstance() {
        return INSTANCE;
    }

    /** One separate bus per name, e.g. "VIDEO_Q_BUS". */
    public static synchronized RxBus getNamedInstance(String name) {
        RxBus bus = NAMED.get(name);
        if (bus == null) {
            bus = new RxBus();
            NAMED.put(name, bus);
        }
        return bus;
    }

    public void post(Object event) {
        lastStickyEvent = event;
        subject.onNext(event);
    }

    public <T> Subscription register(final Class<T> eventClass, Action1<T> onEvent) {
        Object sticky = lastStickyEvent;
        Observable<Object> source = sticky != null && eventClass.isInstance(sticky) ? subject.startWith(sticky) : subject;
        return source.ofType(eventClass).subscribe(onEvent, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                DLog.e("RxBus handler for " + eventClass.getSimpleName() + " failed", throwable);
            }
        });
    }

    public void removeLastStickyEvent() {
        lastStickyEvent = null;
    }
}
