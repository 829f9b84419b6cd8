// Stands in for Firebase's event handler interface.
package com.google.firebase.a;

public interface b<T> {
    void a(a_2<T> event);
}
