/*
 * Checks that AnalyticsConnectorImpl forwards only accepted calls, by reading what the
 * AppMeasurement instance recorded after a mix of valid and invalid events and user properties.
 */
package com.google.firebase.analytics.connector;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConnectorTest {

	/** Only events and user properties that pass the connector's checks reach the measurement service. */
	@Test
	public void onlyValidCallsReachMeasurement() {
		AnalyticsConnector connector = AnalyticsConnectorImpl.getInstance(RuntimeEnvironment.getApplication());
		AppMeasurement measurement = AppMeasurement.getInstance(RuntimeEnvironment.getApplication());
		// The connector is a process-wide singleton that uses this same AppMeasurement, so earlier
		// recordings are cleared to leave only this test's calls.
		measurement.events.clear();
		measurement.userProperties.clear();
		Bundle params = new Bundle();
		params.putString("level", "3");
		Bundle badKey = new Bundle();
		badKey.putString("firebase_level", "3");

		connector.logEvent("fcm", "ghost_seen", params);
		connector.logEvent("app", "picture_shared", null);
		// The calls from origin "other", with a name starting with a digit, with a "firebase_"
		// parameter key and with a "ga_" name prefix are expected to be dropped.
		connector.logEvent("other", "ghost_seen", params);
		connector.logEvent("app", "1ghost", params);
		connector.logEvent("app", "ghost_seen", badKey);
		connector.logEvent("app", "ga_ghost", params);
		connector.setUserProperty("app", "spiritism_owner", true);
		connector.setUserProperty("other", "spiritism_owner", true);
		// Along with origin "other" above, this long property name is expected to be rejected,
		// leaving one recorded property.
		connector.setUserProperty("app", "spiritism_owner_since_2018", true);

		assertEquals("fcm ghost_seen, app picture_shared",
				measurement.events.stream().map(e -> e[0] + " " + e[1]).collect(Collectors.joining(", ")));
		// assertSame shows that the caller's Bundle reaches AppMeasurement as the same object.
		assertSame(params, measurement.events.get(0)[2]);
		assertEquals(1, measurement.userProperties.size());
		assertArrayEquals(new Object[] {"app", "spiritism_owner", true}, measurement.userProperties.get(0));
	}
}
