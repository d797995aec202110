/*
 * Holds one app entry as public fields and turns it into an AppInstalled of type APPSFUEL. The new
 * entry takes DBAdapter's next order value, so it sorts ahead of every stored row.
 */
package com.garbelix.app.DB;

public class App{
	public	long       app_id;
	public	String       app_name;
	public	String        url_real;
	public	String         category_name;
	public	String         img_icon;
	public	String         img_splash;
	public	String        vote_count;
	public	String        vote;
	public	String        is_installed;
	public	String        expire_date;

	public AppInstalled toAppInstalled(){
	    AppInstalled appResult = new AppInstalled();
	    // The cast keeps only the low 32 bits, so ids above Integer.MAX_VALUE do not survive it.
	    appResult.appid = (int) this.app_id;
	    appResult.apptitle = this.app_name;
	    appResult.appcategory = this.category_name;
	    appResult.apptype = "APPSFUEL";
	    appResult.appurl = this.url_real;
	    appResult.itemOrder= DBAdapter.getNextOrder();    
	    return appResult;
    }
}
