package com.google.firebase.components;

import com.google.android.gms.common.internal.ae;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class n implements com.google.firebase.a.c, com.google.firebase.a.d {
   private final Executor c;
   private final Map<Class<?>, ConcurrentHashMap<com.google.firebase.a.b<Object>, Executor>> a = new HashMap<>();
   private Queue<com.google.firebase.a.a_2<?>> b = new ArrayDeque<>();

   n(Executor executor) {
      this.c = executor;
   }

   private synchronized Set<Map.Entry<com.google.firebase.a.b<Object>, Executor>> b(com.google.firebase.a.a_2<?> event) {
      ConcurrentHashMap<com.google.firebase.a.b<Object>, Executor> handlers = this.a.get(event.a());
      Set<Map.Entry<com.google.firebase.a.b<Object>, Executor>> result;
      if(handlers == null) {
         result = Collections.emptySet();
      } else {
         result = handlers.entrySet();
      }

      return result;
   }

   public synchronized <T> void a(Class<T> type, Executor executor, com.google.firebase.a.b<? super T> handler) {
      if(!this.a.containsKey(type)) {
         this.a.put(type, new ConcurrentHashMap<com.google.firebase.a.b<Object>, Executor>());
      }

      this.a.get(type).put((com.google.firebase.a.b<Object>) handler, executor);
   }

   // Publishes the events queued before the queue was switched off.
   final void a() {
      Queue<com.google.firebase.a.a_2<?>> pending = null;
      synchronized(this) {
         if(this.b != null) {
            pending = this.b;
            this.b = null;
         }
      }

      if(pending != null) {
         for(com.google.firebase.a.a_2<?> event : pending) {
            this.a(event);
         }
      }
   }

   public void a(final com.google.firebase.a.a_2<?> event) {
      ae.a(event);
      synchronized(this) {
         if(this.b != null) {
            this.b.add(event);
            return;
         }
      }

      for(final Map.Entry<com.google.firebase.a.b<Object>, Executor> entry : this.b(event)) {
         entry.getValue().execute(new Runnable() {
            public void run() {
               ((com.google.firebase.a.b) entry.getKey()).a(event);
            }
         });
      }
   }
}
