/*
 * Parses a purchase's JSON and keeps only its productId; a missing productId throws JSONException.
 */
package com.jalsalio.lloyd.inapp.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private final String sku;

	Purchase(String json) throws JSONException {
		this.sku = new JSONObject(json).getString("productId");
	}

	public String getSku() {return sku;}
}
