/*
 * Parses an item's details JSON. productId is required, while price is read with optString, so a
 * missing price gives an empty string.
 */
package com.jalsalio.lloyd.inapp.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

	final String sku;
	private final String price;

	SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.sku = o.getString("productId");
		this.price = o.optString("price");
	}

	public String getPrice() {return price;}
}
