/*
 * Records screen openings and closings in the Tag Manager data layer; the two public methods
 * differ only in the event name they pass to pushScreenEvent.
 */
package com.zalderio.lspoof.utils;

import android.content.Context;

import com.google.tagmanager.TagManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Pushes the screen events to the Tag Manager data layer.
 */
public class TagMangerUtils {

	public static void pushOpenScreenEvent(Context context, String screenName) {
		pushScreenEvent(context, "openScreen", screenName);
	}

	public static void pushCloseScreenEvent(Context context, String screenName) {
		pushScreenEvent(context, "closeScreen", screenName);
	}

	private static void pushScreenEvent(Context context, String event, String screenName) {
		// A new map is built for each push, so every event carries just these two keys, "event"
		// and "screenName".
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("event", event);
		data.put("screenName", screenName);
		TagManager.getInstance(context).getDataLayer().push(data);
	}
}
