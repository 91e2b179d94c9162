// Stand-in for Google Tag Manager's DataLayer (stubs/tagmanager): keeps what was pushed, so that a
// run can read it, and sends nothing.
package com.google.tagmanager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataLayer {

	private final List<Map<String, Object>> pushed = new ArrayList<Map<String, Object>>();

	public void push(Map<String, Object> update) {
		pushed.add(update);
	}

	public void push(String key, Object value) {
		push(Collections.singletonMap(key, value));
	}

	public List<Map<String, Object>> getPushed() {
		return pushed;
	}
}
