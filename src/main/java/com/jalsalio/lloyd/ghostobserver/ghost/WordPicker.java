/*
 * Picks a random word for a ghost to say and returns its display text with its matching speech
 * text. On first use, each category's paired arrays are filled from numbered string resources and
 * cached in static fields. A weighted roll then chooses a category, rerolling while it equals the
 * previous call's. Because that previous category is also static, the no-repeat rule holds across
 * all callers.
 */
package com.jalsalio.lloyd.ghostobserver.ghost;

import com.jalsalio.lloyd.ghostobserver.text.StringResources;

public class WordPicker {

	static String[] prenoms;
	static String[] places;
	static String[] months;
	static String[] weather;
	static String[] tools;
	static String[] metiers;
	static String[] emotions;
	static String[] specials;
	static String[] friendlies;

	static String[] prenomSpeech;
	static String[] placeSpeech;
	static String[] monthSpeech;
	static String[] weatherSpeech;
	static String[] toolSpeech;
	static String[] metierSpeech;
	static String[] emotionSpeech;
	static String[] specialSpeech;
	static String[] friendlySpeech;

	/**
	 * Starts as the special category, so the first call never returns a special or friendly word.
	 */
	static int lastCategory = WordCategory.specialCategory;

	/**
	 * Returns {display word, speech text} taken from the same index of two paired arrays.
	 */
	public static String[] pickWord(boolean isFriendly) {

		// Loading all word arrays

		if (prenoms == null) {

			int prenomLength = Integer.parseInt(StringResources.getString("word_prenom_size"));
			prenoms = new String[prenomLength];
			prenomSpeech = new String[prenomLength];

			for (int i = 1; i <= prenomLength; i++) {
				prenoms[i - 1] = StringResources.getString("word_prenom_" + i);
				prenomSpeech[i - 1] = StringResources.getString("speak_word_prenom_" + i);
			}
		}
		if (places == null) {


			int placeLength = Integer.parseInt(StringResources.getString("word_places_size"));
			places = new String[placeLength];
			placeSpeech = new String[placeLength];

			for (int i = 1; i <= placeLength; i++) {
				places[i - 1] = StringResources.getString("word_places_" + i);
				placeSpeech[i - 1] = StringResources.getString("speak_word_places_" + i);
			}
		}
		if (months == null) {

			int monthLength = Integer.parseInt(StringResources.getString("word_month_size"));
			months = new String[monthLength];
			monthSpeech = new String[monthLength];

			for (int i = 1; i <= monthLength; i++) {
				months[i - 1] = StringResources.getString("word_month_" + i);
				monthSpeech[i - 1] = StringResources.getString("speak_word_month_" + i);
			}
		}
		if (weather == null) {

			int weatherLength = Integer.parseInt(StringResources.getString("word_weather_size"));
			weather = new String[weatherLength];
			weatherSpeech = new String[weatherLength];

			for (int i = 1; i <= weatherLength; i++) {
				weather[i - 1] = StringResources.getString("word_weather_" + i);
				weatherSpeech[i - 1] = StringResources.getString("speak_word_weather_" + i);
			}
		}
		if (tools == null) {

			int toolLength = Integer.parseInt(StringResources.getString("word_tools_size"));
			tools = new String[toolLength];
			toolSpeech = new String[toolLength];

			for (int i = 1; i <= toolLength; i++) {
				tools[i - 1] = StringResources.getString("word_tools_" + i);
				toolSpeech[i - 1] = StringResources.getString("speak_word_tools_" + i);
			}
		}
		if (metiers == null) {

			int metierLength = Integer.parseInt(StringResources.getString("word_metier_size"));
			metiers = new String[metierLength];
			metierSpeech = new String[metierLength];

			for (int i = 1; i <= metierLength; i++) {
				metiers[i - 1] = StringResources.getString("word_metier_" + i);
				metierSpeech[i - 1] = StringResources.getString("speak_word_metier_" + i);
			}
		}
		if (emotions == null) {

			int emotionLength = Integer.parseInt(StringResources.getString("word_emotion_size"));
			emotions = new String[emotionLength];
			emotionSpeech = new String[emotionLength];

			for (int i = 1; i <= emotionLength; i++) {
				emotions[i - 1] = StringResources.getString("word_emotion_" + i);
				emotionSpeech[i - 1] = StringResources.getString("speak_word_emotion_" + i);
			}
		}
		if (specials == null) {

			int specialLength = Integer.parseInt(StringResources.getString("word_special_size"));
			specials = new String[specialLength];
			specialSpeech = new String[specialLength];

			for (int i = 1; i <= specialLength; i++) {
				specials[i - 1] = StringResources.getString("word_special_" + i);
				specialSpeech[i - 1] = StringResources.getString("speak_word_special_" + i);
			}
		}
		if (friendlies == null) {

			int friendlyLength = Integer.parseInt(StringResources.getString("word_friendly_size"));
			friendlies = new String[friendlyLength];
			friendlySpeech = new String[friendlyLength];

			for (int i = 1; i <= friendlyLength; i++) {
				friendlies[i - 1] = StringResources.getString("word_friendly_" + i);
				friendlySpeech[i - 1] = StringResources.getString("speak_word_friendly_" + i);
			}
		}

        int roll;
        int category;
        String[] thisCategory;
        String[] thisCategorySpeech;
        int length;
        
        // A roll of 0-99 chooses: 0-24 prenoms (25%), 25-34 places (10%), 35-39 months, 40-44
        // weather, 45-49 tools, 50-54 metiers (5% each), 55-77 emotions (23%) and 78-99 special
        // (22%).
        do {
            
            roll = (int)(Math.random() * 100);
            if (roll < 25) {
				category = WordCategory.prenomCategory;
                thisCategory = prenoms;
                thisCategorySpeech = prenomSpeech;
                length = prenoms.length;
            } else if (roll < 35) {
				category = WordCategory.placeCategory;
                thisCategory = places;
                thisCategorySpeech = placeSpeech;
                length = places.length;
            } else if (roll < 40) {
				category = WordCategory.monthCategory;
                thisCategory = months;
                thisCategorySpeech = monthSpeech;
                length = months.length;
            } else if (roll < 45) {
				category = WordCategory.weatherCategory;
                thisCategory = weather;
                thisCategorySpeech = weatherSpeech;
                length = weather.length;
            } else if (roll < 50) {
				category = WordCategory.toolCategory;
                thisCategory = tools;
                thisCategorySpeech = toolSpeech;
                length = tools.length;
            } else if (roll < 55) {
				category = WordCategory.metierCategory;
                thisCategory = metiers;
                thisCategorySpeech = metierSpeech;
                length = metiers.length;
            } else if (roll < 78) {
				category = WordCategory.emotionCategory;
                thisCategory = emotions;
                thisCategorySpeech = emotionSpeech;
                length = emotions.length;
            } else {
				category = WordCategory.specialCategory;
                // Friendly ghosts draw from friendlies instead, but under the same specialCategory
                // id, so the repeat check treats both pools as one.
                if (isFriendly) {
                    thisCategory = friendlies;
                    thisCategorySpeech = friendlySpeech;
                    length = friendlies.length;
                } else {
                    thisCategory = specials;
                    thisCategorySpeech = specialSpeech;
                    length = specials.length;
                }
            }
            
        } while (category == lastCategory);

        // Remembered for the next call's reroll check, so two consecutive picks never share a
        // category.
        lastCategory = category;

		// One index serves both arrays, keeping display and speech text paired; e.g. a length of
		// 12 gives 0 to 11.
		int randomInt = (int)(Math.random() * length);

        String myWord = thisCategory[randomInt];
        String mySpeech = thisCategorySpeech[randomInt];

		return new String[] {myWord, mySpeech};
    
	}

	/**
	 * Integer ids compared by pickWord's repeat check; each category needs a distinct value.
	 */
	public static class WordCategory {

		static int prenomCategory = 1;
		static int placeCategory = 2;
		static int monthCategory = 3;
		static int weatherCategory = 4;
		static int toolCategory = 5;
		static int metierCategory = 6;
		static int emotionCategory = 7;
		static int specialCategory = 8;
		static int current = 0;

	}
}
