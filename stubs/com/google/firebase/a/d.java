// Stands in for Firebase's event publisher interface.
package com.google.firebase.a;

public interface d {
    void a(a_2<?> event);
}
