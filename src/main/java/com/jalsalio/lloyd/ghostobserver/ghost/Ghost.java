/*
 * Builds one randomized ghost when constructed: it picks one of six type rows, then a gender from
 * that row's list, a voice index from that gender's profile, a lifetime from the row's range, and
 * spawn, expiry, distance, bearing and frequency values. The type and profile tables are
 * positional Object arrays read through casts by index. Their column order and value types must
 * match what the constructor reads. The frequency ceiling comes from the app's "Settings"
 * preferences, so it requires MyApplication's context to be available.
 */
package com.jalsalio.lloyd.ghostobserver.ghost;

import android.content.Context;

import com.jalsalio.lloyd.ghostobserver.MyApplication;

public class Ghost {

	int initialState = 1;
	/**
	 * Integer division: 1/2 is 0, so halfStart is 1.
	 */
	int halfStart = initialState/2 + 1;

	int minDistance = 4;
	int maxDistance = 10;

	// added to the spawn time, in milliseconds
	int minLifetime = 40000;
	int maxLifetime = 80000;

	// different ghost types
	int typeCount = 6;
	/**
	 * Math.random() is in [0, 1), so the cast yields 0 to 5, one per switch case below; typeCount
	 * must equal the number of cases or thisTypeSet stays null.
	 */
	public int typeIndex = (int) (Math.random() * typeCount);
	public String typeKey;
	public int genderIndex;

	public int voiceIndex;

	public int lifetime;
	public double spawnTime; // in milliseconds
	public double expireTime;
	public double distance;

	public double angle;
	public double frequency;
	public boolean friendly;

	public Ghost(){

		Object[] thisTypeSet = null;

		switch (typeIndex) {

		case 0:
			thisTypeSet = GhostType.ghostType;
			break;
		case 1:
			thisTypeSet = GhostType.friendlyType;
			break;
		case 2:
			thisTypeSet = GhostType.spectreType;
			break;
		case 3:
			thisTypeSet = GhostType.vengefulSpiritType;
			break;
		case 4:
			thisTypeSet = GhostType.errantSoulType;
			break;
		case 5:
			thisTypeSet = GhostType.otherType;
			break;

		}

		typeKey = (String) thisTypeSet[0];

		// Column 2 holds hyphen-separated genders, e.g. "man-woman-other" splits into three
		// equally likely choices.
		String[] tempGenders = ((String)thisTypeSet[2]).split("-");
		String myGender = tempGenders[(int)(Math.random() * tempGenders.length)];

		// A gender string other than these three leaves genderIndex at its default 0, so the man
		// profile is used.
		if (myGender.equals("man")) {
			genderIndex = 0;

		} else if (myGender.equals("woman")) {
			genderIndex = 1;

		} else if (myGender.equals("other")) {
			genderIndex = 2;
		}

		switch (genderIndex) {

		case 0:
			// Column 2 of a profile is the voice count as a Float; with 7f the index is 0 to 6.
			voiceIndex = (int) (Math.random() * ((Float) GenderProfiles.manProfile[2]));
			break;
		case 1:
			voiceIndex = (int) (Math.random() * ((Float) GenderProfiles.womanProfile[2]));
			break;
		case 2:
			voiceIndex = (int) (Math.random() * ((Float) GenderProfiles.otherProfile[2]));
			break;
		}


		float lifeIndexLow = (Float) thisTypeSet[3];
		float lifeIndexHigh = (Float) thisTypeSet[4];
		// Truncating cast: with the ghost row's 5f and 300f this gives 5 to 299. It is independent
		// of expireTime.
		lifetime = (int) (Math.random() * (lifeIndexHigh - lifeIndexLow) + lifeIndexLow);

		spawnTime = System.currentTimeMillis();
		// Expiry falls 40 to 80 seconds after spawn, whatever the type.
		expireTime = spawnTime + randomBetween(minLifetime, maxLifetime);
		distance = randomBetween(minDistance, maxDistance);

		// Uniform bearing in radians over the full circle.
		angle = Math.random() * 2 * Math.PI;
		int frequencyInt = MyApplication.getAppContext().getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt( "frequency", 45);
		// Stored frequency is offset and scaled, e.g. the default 45 gives 0.55, so frequency lies in
		// [0, 0.55).
		float maxFrequency = (float)(frequencyInt + 10) / 100;
		frequency = maxFrequency * Math.random();

		friendly = (Boolean) thisTypeSet[1];

	}



	/**
	 * Uniform in [min, max): e.g. min 4, max 10 and a random 0.5 give 7.
	 */
	public static double randomBetween(double min, double max) {

		double dif = max - min;

		return Math.random() * dif + min;

	}


	public static class GenderProfiles {

		//							GENRE KEY, 		VOICE_PREFIX, 		VOICE_COUNT, 	VOICE_KEY, ...
		public static Object[] manProfile = 	new Object[] {"genre_man",		"ghost_man_",		7f,		"cmu_us_awb",			100d,	30d};
		public static Object[] womanProfile = 	new Object[] {"genre_woman",	"ghost_woman_",		7f,		"cmu_us_slt",			150d,	50d};
		public static Object[] otherProfile = 	new Object[] {"genre_other",	"ghost_unknown_",		4f,		"cmu_us_awb",			0,		0	};

	}

	/**
	 * The constructor reads each row by position, casting [1] to Boolean and [3] and [4] to Float,
	 * so the column types and order must stay as they are.
	 */
	public static class GhostType {

		//						TYPE KEY,		FRIENDLY,	GENDER INDEXES	LIFETIME MIN	LIFETIME MAX;
		public static Object[] ghostType = new Object[] {"type_ghost",		false,	"man-woman", 5f,				300f};
		public static Object[] friendlyType = new Object[] {"type_friendly",	true,	"man-woman-other", 5f,				100f};
		public static Object[] spectreType = new Object[] {"type_spectre",	false,	"man-woman", 100f,			300f};
		public static Object[] vengefulSpiritType = new Object[] {"type_vengeful_spirit",false,"man-woman-other", 2f,				50f};
		public static Object[] errantSoulType = new Object[] {"type_errant_soul",false,"man-woman-other", 300f,			1000f};
		public static Object[] otherType = new Object[] {"type_other",	false,	"other", 1000f,					3000f};

	}

}
