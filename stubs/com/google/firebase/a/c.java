// Stands in for Firebase's event subscriber interface (no members are used).
package com.google.firebase.a;

public interface c {
}
