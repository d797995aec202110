/*
 * Models one InstalledApps row that DBAdapter fills from cursors and stores; toString renders
 * every field as JSON through Gson.
 */
package com.garbelix.app.DB;

import com.google.gson.Gson;

public class AppInstalled{
	public	int       id;
	public	String        account;
	public 	String env = "PROD";
	public 	int appid;
	public 	String apptitle;
	public 	String apptype = "MANUAL"; //APPSFUEL, BOOKMARK, MANUAL or DIR 
	public 	String appcategory = "MYSITES";
	/**
	 * Holds a folder's row id as text when the app is filed in that folder, and is empty
	 * otherwise.
	 */
	public 	String userappcategory = "";
	public 	String appurl = "";
	public 	long ts;
	public	boolean notification = false;
	public	int lanches = 0;
	public	boolean paid = false;
	public 	int itemOrder;
	
	@Override
	public String toString(){
	    Gson gson = new Gson();
	    return gson.toJson(this);
	}
}
