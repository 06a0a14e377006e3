package com.belravel.concessions.core.util;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The concessions SDK's own event bus (RxJava 2): the data layer posts, screens register by type.
 */
public final class RxBus {
    private static final RxBus INSTANCE = new RxBus();

    private final Subject<Object> mBus = PublishSubject.create().toSerialized();

    private RxBus() {
    }

    public static RxBus getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    public <T> Disposable register(Class<T> eventClass, Consumer<T> consumer) {
        return mBus.ofType(eventClass).subscribe(consumer);
    }
}
