/*
 * Runs an EventBus with a same-thread executor, so handlers run inside publish and their effects
 * can be asserted at once.
 */
package com.google.firebase.components;

import static org.junit.Assert.*;

import com.google.firebase.events.Event;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class EventBusTest {

	/** Handlers get their own type's events; events published before enablePublishingAndFlushPending() wait until it is called. */
	@Test
	public void queuedEventsWaitThenReachTheirTypesHandlers() {
		Executor direct = Runnable::run;
		List<String> received = new ArrayList<>();
		EventBus bus = new EventBus(direct);
		bus.subscribe(String.class, direct, event -> received.add("string " + event.getPayload()));
		bus.subscribe(Integer.class, direct, event -> received.add("integer " + event.getPayload()));

		bus.publish(new Event<>(String.class, "early"));
		// Nothing has arrived yet, because the bus starts with publishing deferred.
		assertTrue(received.isEmpty());
		bus.enablePublishingAndFlushPending();
		assertEquals(List.of("string early"), received);

		bus.publish(new Event<>(Integer.class, 7));
		// No handler is subscribed for Long, so this event is dropped and the list stays
		// unchanged.
		bus.publish(new Event<>(Long.class, 8L));
		assertEquals(List.of("string early", "integer 7"), received);
	}
}
