package com.garbelix.app.DB;

import java.util.ArrayList;

import org.json.JSONObject;

public class AppList{
	private ArrayList<App>    response;
	private JSONObject   meta;

	/**
	 * Copies the array elements into a new list. A null array throws and an empty array gives an
	 * empty list.
	 */
	public AppList(App[] response){
		this.response = new ArrayList<App>();
		for (int i = 0; i < response.length; i++) {
			this.response.add(response[i]);
		}
	}
	/**
	 * @return the response
	 */
	public ArrayList<App> getResponse() {
		return response;
	}
	/**
	 * @param response the response to set
	 */
	public void setResponse(ArrayList<App> response) {
		// Keeps the given list itself rather than a copy.
		this.response = response;
	}
	/**
	 * @return the meta
	 */
	public JSONObject getMeta() {
		return meta;
	}
	/**
	 * @param meta the meta to set
	 */
	public void setMeta(JSONObject meta) {
		this.meta = meta;
	}

}
