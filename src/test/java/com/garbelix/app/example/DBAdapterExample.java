/*
 * Drives the data layer once, as an app would: it opens the database on the Robolectric
 * application, then stores a listing built from JSON, a listing built as an App, and a bookmark.
 * It then prints every row and the category map, and closes the database.
 */
package com.garbelix.app.example;

import android.content.Context;

import com.garbelix.app.DB.App;
import com.garbelix.app.DB.AppInstalled;
import com.garbelix.app.DB.DBAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Uses the data layer as an app would: run with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterExample {

	@Test
	public void storeAndList() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DBAdapter.open(context);

		DBAdapter.insert(new JSONObject().put("app_id", "42").put("app_name", "Maps").put("category_name", "TRAVEL"));

		App weather = new App();
		weather.app_id = 99;
		weather.app_name = "Weather";
		weather.category_name = "NEWS";
		weather.url_real = "http://weather.example";
		DBAdapter.insert(weather.toAppInstalled());

		DBAdapter.insertBookmark(new JSONObject().put("app_name", "News").put("url_real", "http://news.example")
				.put("category_name", "MYSITES"));

		for (AppInstalled row : DBAdapter.get().values()) {
			// Each row prints through AppInstalled.toString, which the tests expect to yield JSON.
			System.out.println(row);
		}
		System.out.println(DBAdapter.getCategories());
		DBAdapter.close();
	}
}
