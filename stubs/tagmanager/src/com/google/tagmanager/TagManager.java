// Stand-in for Google Tag Manager's TagManager (stubs/tagmanager): the SDK is not served and
// sends to an analytics service; this one keeps one data layer per process.
package com.google.tagmanager;

import android.content.Context;

public class TagManager {

	private static TagManager instance;

	private final DataLayer dataLayer = new DataLayer();

	public static TagManager getInstance(Context context) {
		if (instance == null) {
			instance = new TagManager();
		}
		return instance;
	}

	public DataLayer getDataLayer() {
		return dataLayer;
	}
}
