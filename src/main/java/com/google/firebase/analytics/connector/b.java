package com.google.firebase.analytics.connector;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.ae;
import com.google.android.gms.measurement.AppMeasurement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class b implements AnalyticsConnector {
   private static volatile AnalyticsConnector c;
   private final AppMeasurement b_3;
   final Map<String, Object> a;

   private b(AppMeasurement appMeasurement) {
      ae.a(appMeasurement);
      this.b_3 = appMeasurement;
      this.a = new ConcurrentHashMap<>();
   }

   public static AnalyticsConnector a(Context context) {
      ae.a(context);
      ae.a(context.getApplicationContext());
      if(c == null) {
         synchronized(AnalyticsConnector.class) {
            if(c == null) {
               c = new b(AppMeasurement.getInstance(context));
            }
         }
      }

      return c;
   }

   @Override
   public void logEvent(String origin, String name, Bundle params) {
      Bundle bundle = params;
      if(params == null) {
         bundle = new Bundle();
      }

      if(com.google.firebase.analytics.connector.internal.b.a(origin) && com.google.firebase.analytics.connector.internal.b.a(name, bundle) && com.google.firebase.analytics.connector.internal.b.a(origin, name, bundle)) {
         this.b_3.logEventInternal(origin, name, bundle);
      }

   }

   @Override
   public void setUserProperty(String origin, String name, Object value) {
      if(com.google.firebase.analytics.connector.internal.b.a(origin)) {
         if(com.google.firebase.analytics.connector.internal.b.a(origin, name)) {
            this.b_3.setUserPropertyInternal(origin, name, value);
            return;
         }
      }

   }
}
