package com.google.firebase.components;

import static org.junit.Assert.*;

import com.google.firebase.a.a_2;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class EventBusTest {

	/** Job 17: handlers get their own type's events; events published before a() wait until it is called. */
	@Test
	public void queuedEventsWaitThenReachTheirTypesHandlers() {
		Executor direct = Runnable::run;
		List<String> received = new ArrayList<>();
		n bus = new n(direct);
		bus.a(String.class, direct, event -> received.add("string " + event.b()));
		bus.a(Integer.class, direct, event -> received.add("integer " + event.b()));

		bus.a(new a_2<>(String.class, "early"));
		assertTrue(received.isEmpty());
		bus.a();
		assertEquals(List.of("string early"), received);

		bus.a(new a_2<>(Integer.class, 7));
		bus.a(new a_2<>(Long.class, 8L));
		assertEquals(List.of("string early", "integer 7"), received);
	}
}
