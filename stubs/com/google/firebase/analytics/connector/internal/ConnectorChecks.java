// Stands in for the analytics connector's checks, written as plain naming rules.
package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import java.util.Arrays;
import java.util.List;

public class ConnectorChecks {
    // The Firebase parts that log through the connector: the app itself, messaging, in-app messaging, dynamic links.
    private static final List<String> ORIGINS = Arrays.asList("app", "fcm", "fiam", "fdl");
    private static final String[] RESERVED_PREFIXES = {"firebase_", "google_", "ga_"};

    /** The origin is one of the known origins. */
    public static boolean isKnownOrigin(String origin) {
        return ORIGINS.contains(origin);
    }

    /** The event name and every parameter key follow the name rule (at most 40 characters). */
    public static boolean isValidEvent(String name, Bundle params) {
        if (!isName(name, 40)) {
            return false;
        }
        for (String key : params.keySet()) {
            if (!isName(key, 40)) {
                return false;
            }
        }
        return true;
    }

    /** A known origin logging a valid event with valid parameters. */
    public static boolean canLogEvent(String origin, String name, Bundle params) {
        return isKnownOrigin(origin) && isValidEvent(name, params);
    }

    /** A user-property name for a known origin: the name rule with at most 24 characters. */
    public static boolean canSetUserProperty(String origin, String name) {
        return isKnownOrigin(origin) && isName(name, 24);
    }

    // Non-empty, a letter then letters, digits or underscores, at most max characters, no reserved prefix.
    private static boolean isName(String name, int max) {
        if (name == null || name.length() > max || !name.matches("[A-Za-z][A-Za-z0-9_]*")) {
            return false;
        }
        for (String prefix : RESERVED_PREFIXES) {
            if (name.startsWith(prefix)) {
                return false;
            }
        }
        return true;
    }
}
