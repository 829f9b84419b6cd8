// Stands in for the measurement (analytics) service: it logs what it is handed and keeps it in lists.
package com.google.android.gms.measurement;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppMeasurement {
    private static AppMeasurement instance;

    /** Each logged event as {origin, name, params}. */
    public final List<Object[]> events = new ArrayList<>();
    /** Each user property set as {origin, name, value}. */
    public final List<Object[]> userProperties = new ArrayList<>();

    private AppMeasurement() {
    }

    public static synchronized AppMeasurement getInstance(Context context) {
        if (instance == null) {
            instance = new AppMeasurement();
        }
        return instance;
    }

    public void logEventInternal(String origin, String name, Bundle params) {
        Log.i("AppMeasurement", "event " + origin + " " + name + " " + params);
        events.add(new Object[] {origin, name, params});
    }

    public void setUserPropertyInternal(String origin, String name, Object value) {
        Log.i("AppMeasurement", "user property " + origin + " " + name + "=" + value);
        userProperties.add(new Object[] {origin, name, value});
    }
}
