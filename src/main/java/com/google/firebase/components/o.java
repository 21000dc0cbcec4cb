package com.google.firebase.components;

import com.google.android.gms.common.internal.t;
import com.google.firebase.b.a_2;
import com.google.firebase.b.b;
import com.google.firebase.b.c;
import com.google.firebase.b.d;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Delivers each published event to every subscriber on that subscriber's own executor. Events
 * published before a() is called are buffered, then replayed when a() runs.
 */
class o implements c, d {
    private final Executor c;
    private final Map<Class<?>, ConcurrentHashMap<b<Object>, Executor>> a = new HashMap();
    // Holds events published before delivery is enabled; null once enabled.
    private Queue<a_2<?>> b = new ArrayDeque();

    o(Executor defaultExecutor) {
        this.c = defaultExecutor;
    }

    /**
     * The ConcurrentHashMap entry set can be iterated after the lock is released without
     * ConcurrentModificationException, even if subscribers are added meanwhile.
     */
    private synchronized Set<Map.Entry<b<Object>, Executor>> b(a_2<?> event) {
        Map<b<Object>, Executor> subscribers;
        subscribers = (Map) this.a.get(event.a());
        if (subscribers == null) {
            return Collections.emptySet();
        }
        return subscribers.entrySet();
    }

    /**
     * Turns delivery on once. The buffer is detached under the lock and replayed outside it, so
     * handlers never run while this monitor is held. Later calls find b null and do nothing.
     */
    final void a() {
        Queue error;
        synchronized (this) {
            if (this.b != null) {
                error = this.b;
                this.b = null;
            } else {
                error = null;
            }
        }
        if (error != null) {
            Iterator it = error.iterator();
            while (it.hasNext()) {
                a((a_2) it.next());
            }
        }
    }

    public void a(a_2<?> event) {
        t.a(event);
        synchronized (this) {
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }
        // An event whose key has no subscribers is dropped.
        for (Map.Entry entry : b(event)) {
            ((Executor) entry.getValue()).execute(() -> ((b) entry.getKey()).a(event));
        }
    }

    @Override
    public <T> void a(Class<T> type, b<? super T> handler) {
        a(type, this.c, handler);
    }

    /**
     * Registering the same handler again replaces its executor.
     */
    public synchronized <T> void a(Class<T> type, Executor executor, b<? super T> handler) {
        t.a(type);
        t.a(handler);
        t.a(executor);
        if (!this.a.containsKey(type)) {
            this.a.put(type, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap) this.a.get(type)).put(handler, executor);
    }
}
