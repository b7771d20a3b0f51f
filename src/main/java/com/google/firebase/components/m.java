/*
 * Routes each event to the handlers registered for its type, and each handler runs on its own
 * Executor. Until a() is called, publish only queues events; a() detaches the queue and replays it
 * in order, after which publish dispatches directly. The subscription map and the queue are
 * guarded by this object's monitor, with one concurrent handler-to-executor map per type.
 */
package com.google.firebase.components;

import android.support.annotation.GuardedBy;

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

/**
 * Event bus implementation for Firebase.
 */
class m implements Subscriber, Publisher {

  @GuardedBy("this")
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a =
      new HashMap<>();

  @GuardedBy("this")
  private Queue<Event<?>> b = new ArrayDeque<>();

  private final Executor c;

  m(Executor defaultExecutor) {
    this.c = defaultExecutor;
  }

  @Override
  public void publish(Event<?> event) {
    Preconditions.checkNotNull(event);
    synchronized (this) {
      // While the pending queue exists, events are queued until it is flushed.
      if (b != null) {
        b.add(event);
        return;
      }
    }


    // Dispatch runs outside the lock. a(event) returns a live view of a ConcurrentHashMap, whose
    // weakly consistent iterator tolerates subscribe and unsubscribe during the loop.
    for (Map.Entry<EventHandler<Object>, Executor> entry : a(event)) {
      entry.getValue().execute(
          () -> {
            entry.getKey().handle((Event<Object>) event);
          });
    }
  }

  @Override
  public synchronized <T> void subscribe(
      Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    // The first subscription for a type creates its map; subscribing the same handler again
    // replaces its executor instead of adding an entry.
    if (!a.containsKey(type)) {
      a.put(type, new ConcurrentHashMap<>());
    }
    a.get(type).put((EventHandler<Object>) handler, executor);
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    subscribe(type, c, handler);
  }

  @Override
  public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    if (!a.containsKey(type)) {
      return;
    }
    ConcurrentHashMap<EventHandler<Object>, Executor> handlers = a.get(type);
    handlers.remove(handler);
    if (handlers.isEmpty()) {
      a.remove(type);
    }
  }

  @SuppressWarnings("unchecked")
  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> a(Event<?> event) {
    // Uses the event's exact type as the key, so a handler registered for a supertype does not
    // receive the event.
    Map<EventHandler<Object>, Executor> handlers = a.get(event.getType());
    return handlers == null ? Collections.emptySet() : handlers.entrySet();
  }

  /**
   * Empties and publishes the pending queue.
   */
  void a() {
    Queue<Event<?>> localQueue = null;
    synchronized (this) {
      if (b != null) {
        localQueue = b;
        // Nulling the queue under the lock switches publish to direct dispatch, and a second call
        // finds null and does nothing. The replay runs through publish after the lock is released.
        b = null;
      }
    }

    if (localQueue != null) {
      for (Event event : localQueue) {
        publish(event);
      }
    }
  }
}
