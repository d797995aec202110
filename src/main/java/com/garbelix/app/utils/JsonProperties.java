/*
 * Loads the asset properties.json into a JSONObject once, at construction, and serves its "env"
 * value. It also writes debug log lines, but only in debug builds.
 */
package com.garbelix.app.utils;

import android.content.Context;
import android.util.Log;

import com.garbelix.app.BuildConfig;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings: the JSON object in the asset properties.json.
 */
public class JsonProperties {

	private static final String FILE_NAME = "properties.json";

	private JSONObject properties;

	public JsonProperties(Context context) {
		try (InputStream in = context.getAssets().open(FILE_NAME)) {
			properties = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read " + FILE_NAME, e);
		}
	}

	public String getEnv() {
		// optString returns an empty string when "env" is missing, so callers never get null here.
		return properties.optString("env");
	}

	public void log(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}
}
