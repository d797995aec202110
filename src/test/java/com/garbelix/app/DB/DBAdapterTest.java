/*
 * Robolectric tests that pin down the behaviour of the static DBAdapter store. Each test opens the
 * database before it runs and closes it afterwards, then inserts listing apps, bookmarks or App
 * entries and checks what get, getCategory, getCategories and the folder calls return. The
 * assertions assume that each test starts with an empty store. They also assume that get returns a
 * map keyed 0, 1, 2 in display order, with the newest item first.
 */
package com.garbelix.app.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

	/**
	 * Runs before every test, so each DBAdapter static call below has an open database.
	 */
	@Before
	public void openDatabase() {
		DBAdapter.open(RuntimeEnvironment.getApplication());
	}

	/**
	 * Pairs with open, so the next test opens the store again rather than reusing this one.
	 */
	@After
	public void closeDatabase() {
		DBAdapter.close();
	}

	/**
	 * Builds the JSON shape that insert reads; app_id is a string that insert turns into a number,
	 * as nonNumericAppIdThrows shows.
	 */
	private static JSONObject listing(String id, String name, String category) throws JSONException {
		return new JSONObject().put("app_id", id).put("app_name", name).put("category_name", category);
	}

	/**
	 * Bookmarks carry url_real instead of app_id; the tests expect them back with apptype
	 * BOOKMARK, appid 0 and notification off.
	 */
	private static long bookmark(String name, String url) throws JSONException {
		return DBAdapter.insertBookmark(new JSONObject().put("app_name", name).put("url_real", url)
				.put("category_name", "MYSITES"));
	}

	@Test
	public void listingAppReadsBackWithEnvAndIsStoredOnce() throws Exception {
		long id = DBAdapter.insert(listing("42", "Maps", "TRAVEL"));

		HashMap<Integer, AppInstalled> rows = DBAdapter.get();
		assertEquals(1, rows.size());
		AppInstalled row = rows.get(0);
		assertEquals(id, row.id);
		// The string "42" comes back as the int 42, while apptype, env and notification are filled
		// in by insert, not taken from the JSON.
		assertEquals(42, row.appid);
		assertEquals("Maps", row.apptitle);
		assertEquals("APPSFUEL", row.apptype);
		assertEquals("TRAVEL", row.appcategory);
		assertEquals("PROD", row.env);
		assertTrue(row.notification);
		// Inserting the same appid again returns the existing row id instead of adding a row, so
		// the count stays at 1.
		assertEquals(id, DBAdapter.insert(listing("42", "Maps", "TRAVEL")));
		assertEquals(1, DBAdapter.get().size());
	}

	@Test
	public void bookmarksAreToldApartByUrl() throws Exception {
		long first = bookmark("News", "http://news.example");
		long second = bookmark("Mail", "http://mail.example");

		assertTrue(first != second);
		// Bookmarks are matched by url, so the same url returns first's id rather than a new one.
		assertEquals(first, bookmark("News", "http://news.example"));
		AppInstalled row = DBAdapter.get("id = " + first).get(0);
		assertEquals("BOOKMARK", row.apptype);
		assertEquals("http://news.example", row.appurl);
		assertEquals(0, row.appid);
		assertFalse(row.notification);
	}

	@Test
	public void deleteRemovesByIdAndByAppid() throws Exception {
		long kept = DBAdapter.insert(listing("1", "One", "GAMES"));
		long byId = DBAdapter.insert(listing("2", "Two", "GAMES"));
		DBAdapter.insert(listing("3", "Three", "GAMES"));

		// delete matches the row id, while deleteByAppid matches the listing's app_id, so the two
		// calls remove different rows.
		DBAdapter.delete(byId);
		DBAdapter.deleteByAppid(3);

		HashMap<Integer, AppInstalled> rows = DBAdapter.get();
		assertEquals(1, rows.size());
		assertEquals(kept, rows.get(0).id);
	}

	@Test
	public void isInstalledTellsStoredAppids() throws Exception {
		DBAdapter.insert(listing("7", "Seven", "GAMES"));

		assertTrue(DBAdapter.isInstalled(7));
		assertFalse(DBAdapter.isInstalled(8));
	}

	@Test
	public void newItemSortsFirst() throws Exception {
		long older = DBAdapter.insert(listing("1", "One", "GAMES"));
		long newer = bookmark("Site", "http://site.example");

		HashMap<Integer, AppInstalled> rows = DBAdapter.get();
		assertEquals(newer, rows.get(0).id);
		assertEquals(older, rows.get(1).id);
		// The next order is one below the first row's itemOrder: if the newest row holds 5,
		// getNextOrder gives 4, so a later insert sorts ahead of it.
		assertEquals(rows.get(0).itemOrder - 1, DBAdapter.getNextOrder());
	}

	@Test
	public void categoriesStartWithMySitesAndListTheirAppsInOrder() throws Exception {
		DBAdapter.insert(listing("1", "One", "GAMES"));
		DBAdapter.insert(listing("2", "Two", "it's news"));
		DBAdapter.insert(listing("3", "Three", "GAMES"));

		// Key 0 is the fixed MY SITES entry; the other keys are what getCategory takes, and the
		// apostrophe in one name checks that the quote survives the query.
		HashMap<Integer, String> categories = DBAdapter.getCategories();
		assertEquals(3, categories.size());
		assertEquals("MY SITES", categories.get(0));
		assertTrue(categories.containsValue("GAMES"));
		assertTrue(categories.containsValue("it's news"));
		for (Integer key : categories.keySet()) {
			if ("GAMES".equals(categories.get(key))) {
				HashMap<Integer, AppInstalled> games = DBAdapter.getCategory(key);
				assertEquals(2, games.size());
				// Within a category the later insert comes first, so Three precedes One.
				assertEquals("Three", games.get(0).apptitle);
				assertEquals("One", games.get(1).apptitle);
			} else if (key > 0) {
				HashMap<Integer, AppInstalled> news = DBAdapter.getCategory(key);
				assertEquals(1, news.size());
				assertEquals("Two", news.get(0).apptitle);
			}
		}
	}

	@Test
	public void swapAppExchangesOrder() throws Exception {
		long first = DBAdapter.insert(listing("1", "One", "GAMES"));
		long second = DBAdapter.insert(listing("2", "Two", "GAMES"));

		// swapApp takes row ids; without it the newer row would sort first, so after the swap
		// first leads.
		DBAdapter.swapApp((int) first, (int) second);

		HashMap<Integer, AppInstalled> rows = DBAdapter.get();
		assertEquals(first, rows.get(0).id);
		assertEquals(second, rows.get(1).id);
	}

	@Test
	public void updateDirNameKeepsQuote() throws Exception {
		long id = bookmark("Site", "http://site.example");

		// The apostrophe checks that the new title is stored intact.
		DBAdapter.updateDirName((int) id, "it's mine");

		assertEquals("it's mine", DBAdapter.get().get(0).apptitle);
	}

	@Test
	public void increaseLaunchCounts() throws Exception {
		DBAdapter.insert(listing("5", "Five", "GAMES"));

		// Each call adds one to the counter read back as lanches; it is keyed by appid 5, not by
		// the row id.
		DBAdapter.increaseLaunch(5);
		DBAdapter.increaseLaunch(5);

		assertEquals(2, DBAdapter.get().get(0).lanches);
	}

	@Test
	public void listingEntryIsStoredThroughToAppInstalled() throws Exception {
		App app = new App();
		app.app_id = 99;
		app.app_name = "Weather";
		app.category_name = "NEWS";
		app.url_real = "http://weather.example";

		// toAppInstalled turns a listing App into a form that insert also accepts, and carries
		// url_real through to appurl.
		long id = DBAdapter.insert(app.toAppInstalled());

		AppInstalled row = DBAdapter.get().get(0);
		assertEquals(id, row.id);
		assertEquals(99, row.appid);
		assertEquals("APPSFUEL", row.apptype);
		assertEquals("http://weather.example", row.appurl);
	}

	@Test
	public void toStringGivesJson() throws Exception {
		AppInstalled row = new AppInstalled();
		row.apptitle = "Maps";

		// A fresh, unstored AppInstalled already holds env PROD, and toString must produce
		// parseable JSON.
		JSONObject json = new JSONObject(row.toString());
		assertEquals("Maps", json.getString("apptitle"));
		assertEquals("PROD", json.getString("env"));
	}

	@Test(expected = NumberFormatException.class)
	public void nonNumericAppIdThrows() throws Exception {
		// insert parses app_id as a number, so "abc" raises NumberFormatException.
		DBAdapter.insert(listing("abc", "Bad", "GAMES"));
	}

	@Test(expected = JSONException.class)
	public void missingKeyThrows() throws Exception {
		// Without app_name and category_name, insert fails with JSONException, so those keys are
		// required.
		DBAdapter.insert(new JSONObject().put("app_id", "1"));
	}

	/**
	 * Sorting the titles lets tests compare folder members whatever order the map holds them in.
	 */
	private static List<String> titles(HashMap<Integer, AppInstalled> rows) {
		List<String> titles = new ArrayList<String>();
		for (AppInstalled row : rows.values()) {
			titles.add(row.apptitle);
		}
		Collections.sort(titles);
		return titles;
	}

	/**
	 * Reads one row through a raw where clause; the result is null when no row matches, as with
	 * any HashMap miss.
	 */
	private static AppInstalled row(long id) {
		return DBAdapter.get("id = " + id).get(0);
	}

	/** Drops A on B: B's row becomes the folder, and returns its id. */
	private static int folderOfAandB() throws Exception {
		// updateToDir takes the target row first and the dropped row second; true means a folder
		// was made.
		long a = DBAdapter.insert(listing("1", "A", "GAMES"));
		long b = DBAdapter.insert(listing("2", "B", "GAMES"));
		assertTrue(DBAdapter.updateToDir(row(b), row(a)));
		return (int) b;
	}

	@Test
	public void droppingAnAppOnAnotherMakesAFolder() throws Exception {
		int folder = folderOfAandB();

		// B's own row becomes the folder, and the folder lists both A and B.
		assertEquals("DIR", row(folder).apptype);
		assertEquals(Arrays.asList("A", "B"), titles(DBAdapter.getDirList(folder)));

		long c = DBAdapter.insert(listing("3", "C", "GAMES"));
		// With nothing dropped, updateToDir returns false and leaves C as a plain app.
		assertFalse(DBAdapter.updateToDir(row(c), null));
		assertEquals("APPSFUEL", row(c).apptype);
	}

	@Test
	public void updateAppToDirAddsAMember() throws Exception {
		int folder = folderOfAandB();
		long c = DBAdapter.insert(listing("3", "C", "GAMES"));

		DBAdapter.updateAppToDir(folder, row(c));

		assertEquals(Arrays.asList("A", "B", "C"), titles(DBAdapter.getDirList(folder)));
	}

	@Test
	public void takingAppsOutOfAFolderEndsIt() throws Exception {
		int folder = folderOfAandB();
		long c = DBAdapter.insert(listing("3", "C", "GAMES"));
		DBAdapter.updateAppToDir(folder, row(c));
		// Saved so the last step can check that the remaining member takes the folder's place.
		int folderOrder = row(folder).itemOrder;

		// Taking C out returns false because two members remain; C comes back as the last row of
		// the main list.
		assertFalse(DBAdapter.updateAppOutsideDir(folder, (int) c));

		assertEquals(Arrays.asList("A", "B"), titles(DBAdapter.getDirList(folder)));
		HashMap<Integer, AppInstalled> rows = DBAdapter.get();
		assertEquals(c, rows.get(rows.size() - 1).id);

		// Taking A out leaves one member, so the call returns true, the folder row is gone, and B
		// takes the folder's itemOrder.
		assertTrue(DBAdapter.updateAppOutsideDir(folder, DBAdapter.get("apptitle = 'A'").get(0).id));

		assertTrue(DBAdapter.get("id = " + folder).isEmpty());
		assertTrue(DBAdapter.getDirList(folder).isEmpty());
		assertEquals(folderOrder, DBAdapter.get("apptitle = 'B'").get(0).itemOrder);
	}
}
