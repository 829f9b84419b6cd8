// Stands in for Firebase's EventHandler interface.
package com.google.firebase.events;

public interface EventHandler<T> {
    void handle(Event<T> event);
}
