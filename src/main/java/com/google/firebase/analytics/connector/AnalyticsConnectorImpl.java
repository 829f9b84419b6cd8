/*
 * Forwards analytics events and user properties to AppMeasurement, but only when the
 * ConnectorChecks calls accept them; rejected calls are dropped silently, with no error or return
 * value. getInstance lazily creates one process-wide instance, which wraps the AppMeasurement for
 * the first context passed in.
 */
package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.AppMeasurement;
import com.google.firebase.analytics.connector.internal.ConnectorChecks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsConnectorImpl implements AnalyticsConnector {
   /**
    * volatile so that the double-checked locking in getInstance hands a fully built instance to
    * threads that skip the lock.
    */
   private static volatile AnalyticsConnector singleton;
   private final AppMeasurement appMeasurement;
   final Map<String, Object> a;

   private AnalyticsConnectorImpl(AppMeasurement appMeasurement) {
      Preconditions.checkNotNull(appMeasurement);
      this.appMeasurement = appMeasurement;
      this.a = new ConcurrentHashMap<>();
   }

   public static AnalyticsConnector getInstance(Context context) {
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(context.getApplicationContext());
      if(singleton == null) {
         synchronized(AnalyticsConnector.class) {
            // The second null check under the lock stops two threads that both saw null from each
            // creating an instance. Later calls with another context still get the first instance.
            if(singleton == null) {
               singleton = new AnalyticsConnectorImpl(AppMeasurement.getInstance(context));
            }
         }
      }

      return singleton;
   }

   @Override
   public void logEvent(String origin, String name, Bundle params) {
      // A null params is replaced by an empty Bundle, so neither the checks nor logEventInternal
      // ever receive null.
      Bundle bundle = params;
      if(params == null) {
         bundle = new Bundle();
      }

      // The checks short-circuit in order: origin, then name and params, then canLogEvent. The
      // first false skips the rest, and nothing is logged.
      if(ConnectorChecks.isKnownOrigin(origin) && ConnectorChecks.isValidEvent(name, bundle) && ConnectorChecks.canLogEvent(origin, name, bundle)) {
         this.appMeasurement.logEventInternal(origin, name, bundle);
      }

   }

   @Override
   public void setUserProperty(String origin, String name, Object value) {
      if(ConnectorChecks.isKnownOrigin(origin)) {
         if(ConnectorChecks.canSetUserProperty(origin, name)) {
            this.appMeasurement.setUserPropertyInternal(origin, name, value);
            return;
         }
      }

   }
}
