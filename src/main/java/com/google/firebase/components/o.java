package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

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
class o implements Subscriber, Publisher {
    private final Executor c;
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a = new HashMap();
    // Holds events published before delivery is enabled; null once enabled.
    private Queue<Event<?>> b = new ArrayDeque();

    o(Executor defaultExecutor) {
        this.c = defaultExecutor;
    }

    /**
     * The ConcurrentHashMap entry set can be iterated after the lock is released without
     * ConcurrentModificationException, even if subscribers are added meanwhile.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> b(Event<?> event) {
        Map<EventHandler<Object>, Executor> subscribers;
        subscribers = (Map) this.a.get(event.getType());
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
                publish((Event) it.next());
            }
        }
    }

    public void publish(Event<?> event) {
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (this.b != null) {
                this.b.add(event);
                return;
            }
        }
        // An event whose key has no subscribers is dropped.
        for (Map.Entry entry : b(event)) {
            ((Executor) entry.getValue()).execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        subscribe(type, this.c, handler);
    }

    /**
     * Registering the same handler again replaces its executor.
     */
    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        if (!this.a.containsKey(type)) {
            this.a.put(type, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap) this.a.get(type)).put(handler, executor);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        if (this.a.containsKey(type)) {
            this.a.get(type).remove(handler);
        }
    }
}
