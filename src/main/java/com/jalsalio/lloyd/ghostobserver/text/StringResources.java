/*
 * Looks up an Android string resource by name in the app package and returns the name itself when
 * getIdentifier reports 0 (not found).
 */
package com.jalsalio.lloyd.ghostobserver.text;

import com.jalsalio.lloyd.ghostobserver.MyApplication;

public class StringResources {

	public StringResources(){

	}

	public static String getString(String key) {

		int stringId = MyApplication.getAppContext().getResources().getIdentifier(key, "string", MyApplication.getAppContext().getPackageName());
		return stringId != 0 ? MyApplication.getAppContext().getResources().getString(stringId) : key;

	}

}
