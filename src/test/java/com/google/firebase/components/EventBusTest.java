/*
 * Tests EventBus through its Subscriber and Publisher views of one instance. Held executors queue
 * tasks instead of running them, so each test can check where a delivery went before running it.
 * Events published before enablePublishingAndFlushPending wait and are then flushed in order.
 * Handlers receive only events of their subscribed type, and a handler subscribed without an
 * executor runs on the bus's default one.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

/** The event bus com.google.firebase.components.EventBus. */
public class EventBusTest {

    /** An executor that holds its tasks until run, so a test sees which executor a delivery went to. */
    private static class Held implements Executor {
        /**
         * Open to the tests so they can assert that nothing was queued on an executor.
         */
        final List<Runnable> tasks = new ArrayList<>();

        @Override
        public void execute(Runnable task) {
            tasks.add(task);
        }

        void runAll() {
            // The list is copied before clearing, so tasks queued while this batch runs wait for
            // the next runAll.
            List<Runnable> now = new ArrayList<>(tasks);
            tasks.clear();
            now.forEach(Runnable::run);
        }
    }

    private EventBus bus;

    /**
     * JUnit makes a new test instance per test, so the first call creates the bus and its executor
     * becomes the default. Later calls ignore the executor argument and only cast the same bus to
     * the requested view.
     */
    private <T> T bus(Executor defaultExecutor, Class<T> as) {
        if (bus == null) {
            bus = new EventBus(defaultExecutor);
        }
        return as.cast(bus);
    }

    private void enableDelivery() {
        // Assumes bus() has already been called in this test.
        bus.enablePublishingAndFlushPending();
    }

    @Test
    public void handlerGetsItsEventsOnItsExecutorOnceDeliveryIsOn() throws Exception {
        Held own = new Held();
        Held fallback = new Held();
        List<Object> got = new ArrayList<>();
        EventHandler<String> handler = e -> got.add(e.getPayload());
        bus(fallback, Subscriber.class).subscribe(String.class, own, handler);
        Publisher publisher = bus(fallback, Publisher.class);
        // Published before delivery is on, so it is held and reaches the handler only after
        // enableDelivery.
        publisher.publish(new Event<>(String.class, "held"));
        enableDelivery();
        publisher.publish(new Event<>(String.class, "live"));
        // No handler is subscribed to Integer here, so this event must not reach the String
        // handler.
        publisher.publish(new Event<>(Integer.class, 7));
        assertTrue(got.isEmpty());
        // The subscription named its own executor, so the default executor receives nothing, for
        // held events as well as live ones.
        assertTrue(fallback.tasks.isEmpty());
        own.runAll();
        assertEquals(List.of("held", "live"), got);
    }

    /** Held events keep their order; enablePublishingAndFlushPending's second call does nothing; the default executor; unsubscribing. */
    @Test
    public void busRules() throws Exception {
        Held fallback = new Held();
        Held other = new Held();
        Subscriber subscriber = bus(fallback, Subscriber.class);
        Publisher publisher = bus(fallback, Publisher.class);
        List<Object> got = new ArrayList<>();
        List<Object> gone = new ArrayList<>();
        EventHandler<Integer> handler = e -> got.add(e.getPayload());
        EventHandler<Integer> unsubscribed = e -> gone.add(e.getPayload());
        subscriber.subscribe(Integer.class, handler);
        subscriber.subscribe(Integer.class, other, unsubscribed);
        for (int i = 1; i <= 3; i++) {
            publisher.publish(new Event<>(Integer.class, i));
        }
        // The handler is removed while its three events are still held, so they are dropped for it
        // and gone stays empty.
        subscriber.unsubscribe(Integer.class, unsubscribed);
        enableDelivery();
        // The second enable must not flush the held events again; got would otherwise show 1, 2, 3
        // twice.
        enableDelivery();
        publisher.publish(new Event<>(Integer.class, 4));
        assertTrue(other.tasks.isEmpty());
        fallback.runAll();
        assertEquals(List.of(1, 2, 3, 4), got);
        assertTrue(gone.isEmpty());

        // Subscribing the same handler again with another executor moves its delivery: event 5
        // reaches it once, through other only.
        subscriber.subscribe(Integer.class, other, handler);
        publisher.publish(new Event<>(Integer.class, 5));
        assertTrue(fallback.tasks.isEmpty());
        other.runAll();
        assertEquals(List.of(1, 2, 3, 4, 5), got);
        try {
            // A null event is refused at once with NullPointerException.
            publisher.publish(null);
            fail("a null event was taken");
        } catch (NullPointerException expected) {
            // refused
        }
    }
}
