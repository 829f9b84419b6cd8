/*
 * Routes published events to the handlers registered for their exact type, running each handler on
 * the executor it was subscribed with. Until enablePublishingAndFlushPending is called, publish
 * only appends events to a queue. That call swaps the queue for null and then replays the queued
 * events in arrival order; from then on, publish dispatches at once. The bus's own lock guards the
 * handler map and the queue, but handlers run outside it.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class EventBus implements Subscriber, Publisher {
   private final Executor defaultExecutor;
   /**
    * Keyed by the event's exact getType() class with no supertype lookup, so a Long event reaches
    * only Long handlers.
    */
   private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap = new HashMap<>();
   /**
    * Non-null means publishing is still deferred, and null means events are dispatched at once. It
    * only ever changes from non-null to null.
    */
   private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

   EventBus(Executor executor) {
      this.defaultExecutor = executor;
   }

   private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
      ConcurrentHashMap<EventHandler<Object>, Executor> handlers = this.handlerMap.get(event.getType());
      Set<Map.Entry<EventHandler<Object>, Executor>> result;
      if(handlers == null) {
         result = Collections.emptySet();
      } else {
         // Returns the live entry set of the concurrent map, so publish can iterate it outside the
         // lock while subscribe adds handlers.
         result = handlers.entrySet();
      }

      return result;
   }

   public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
      if(!this.handlerMap.containsKey(type)) {
         this.handlerMap.put(type, new ConcurrentHashMap<EventHandler<Object>, Executor>());
      }

      // Subscribing the same handler again for a type replaces its executor rather than adding a
      // second entry.
      this.handlerMap.get(type).put((EventHandler<Object>) handler, executor);
   }

   // Publishes the events queued before the queue was switched off.
   final void enablePublishingAndFlushPending() {
      Queue<Event<?>> pending = null;
      synchronized(this) {
         // Only the first call finds a queue; later calls see null and do nothing.
         if(this.pendingEvents != null) {
            pending = this.pendingEvents;
            this.pendingEvents = null;
         }
      }

      if(pending != null) {
         for(Event<?> event : pending) {
            // The replay runs after the lock is released. Because pendingEvents is now null, each
            // publish dispatches instead of queueing again.
            this.publish(event);
         }
      }
   }

   public void publish(final Event<?> event) {
      Preconditions.checkNotNull(event);
      synchronized(this) {
         // Checked under the lock, so an event cannot be queued after the flush has already taken
         // the queue.
         if(this.pendingEvents != null) {
            this.pendingEvents.add(event);
            return;
         }
      }

      // When no handler is subscribed for the type, the empty set means the event is dropped.
      for(final Map.Entry<EventHandler<Object>, Executor> entry : this.getHandlers(event)) {
         entry.getValue().execute(new Runnable() {
            public void run() {
               ((EventHandler) entry.getKey()).handle(event);
            }
         });
      }
   }
}
