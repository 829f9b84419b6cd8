// Stands in for Firebase's Publisher interface.
package com.google.firebase.events;

public interface Publisher {
    void publish(Event<?> event);
}
