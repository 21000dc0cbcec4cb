/*
 * Routes each event, by the class returned from its getType(), to the handlers registered for that
 * class, running each handler on the executor stored with it. The shared state is handlerMap and
 * pendingEvents, and every read or write of them happens while this object's monitor is held.
 * Handlers themselves are always started after that lock is released. Until
 * enablePublishingAndFlushPending is called, publish only queues events; that call then feeds the
 * queue back through publish in arrival order.
 */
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
 * published before enablePublishingAndFlushPending() are buffered, then replayed when it runs.
 */
class EventBus implements Subscriber, Publisher {
    /**
     * Executor given to handlers registered through the two-argument subscribe.
     */
    private final Executor defaultExecutor;
    /**
     * Keyed by the exact event class; the outer HashMap is only touched inside synchronized code,
     * and each inner map holds a handler once per type, mapped to its executor.
     */
    private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap<>();
    // Holds events published before delivery is enabled; null once enabled.
    private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

    EventBus(Executor defaultExecutor) {
        this.defaultExecutor = defaultExecutor;
    }

    /**
     * The ConcurrentHashMap entry set can be iterated after the lock is released without
     * ConcurrentModificationException, even if subscribers are added meanwhile.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        Map<EventHandler<Object>, Executor> subscribers;
        // Lookup is by exact class, so an event whose type is a subclass does not reach handlers
        // subscribed to its supertype.
        subscribers = this.handlerMap.get(event.getType());
        if (subscribers == null) {
            // An empty set lets the loop in publish run zero times without a null check.
            return Collections.emptySet();
        }
        return subscribers.entrySet();
    }

    /**
     * Turns delivery on once. The buffer is detached under the lock and replayed outside it, so
     * handlers never run while this monitor is held. Later calls find pendingEvents null and do nothing.
     */
    final void enablePublishingAndFlushPending() {
        Queue<Event<?>> pending;
        synchronized (this) {
            if (this.pendingEvents != null) {
                pending = this.pendingEvents;
                // Clearing the field while still holding the lock switches every later publish
                // call to direct delivery before the replay below begins.
                this.pendingEvents = null;
            } else {
                pending = null;
            }
        }
        if (pending != null) {
            Iterator<Event<?>> it = pending.iterator();
            while (it.hasNext()) {
                // Each buffered event goes back through publish, which now finds pendingEvents
                // null and dispatches it.
                publish(it.next());
            }
        }
    }

    public void publish(Event<?> event) {
        // A null event fails here, before it could be queued or dispatched.
        Preconditions.checkNotNull(event);
        synchronized (this) {
            if (this.pendingEvents != null) {
                this.pendingEvents.add(event);
                return;
            }
        }
        // An event whose key has no subscribers is dropped.
        for (Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
            // The raw cast drops the wildcard so the handler accepts the event; execute decides
            // when and on which thread handle runs, and handlerMap's lock is not held at that
            // point.
            entry.getValue().execute(() -> ((EventHandler) entry.getKey()).handle(event));
        }
    }

    @Override
    public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
        // Delegates with defaultExecutor as the executor.
        subscribe(type, this.defaultExecutor, handler);
    }

    /**
     * Registering the same handler again replaces its executor.
     */
    public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        Preconditions.checkNotNull(executor);
        // The per-type map is created on the first subscription to that type.
        if (!this.handlerMap.containsKey(type)) {
            this.handlerMap.put(type, new ConcurrentHashMap<>());
        }
        ((ConcurrentHashMap) this.handlerMap.get(type)).put(handler, executor);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
        // An unknown type or handler leaves everything unchanged, and an inner map emptied here
        // stays in handlerMap.
        if (this.handlerMap.containsKey(type)) {
            this.handlerMap.get(type).remove(handler);
        }
    }
}
