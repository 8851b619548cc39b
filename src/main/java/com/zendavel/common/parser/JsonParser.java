package com.zendavel.common.parser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/** Reads a JSON reply and answers the value of a named key, wherever it stands in the tree. */
public class JsonParser {
	private final Object root;

	public JsonParser(String json) throws Exception {
		// nextValue accepts an object, an array or a bare value; a bare value never matches any
		// key.
		root = new JSONTokener(json).nextValue();
	}

	/** The first value found under key (depth first), as a string, or null when there is none. */
	public String getTagValue(String key) {
		return find(root, key);
	}

	private static String find(Object node, String key) {
		if (node instanceof JSONObject) {
			JSONObject obj = (JSONObject) node;
			// A key on this level wins over the same key deeper down. A JSON null comes back as
			// "null", and an object as its JSON text.
			if (obj.has(key)) return String.valueOf(obj.opt(key));
			for (java.util.Iterator<String> it = obj.keys(); it.hasNext(); ) {
				String found = find(obj.opt(it.next()), key);
				if (found != null) return found;
			}
		} else if (node instanceof JSONArray) {
			JSONArray arr = (JSONArray) node;
			for (int i = 0; i < arr.length(); i++) {
				String found = find(arr.opt(i), key);
				if (found != null) return found;
			}
		}
		return null;
	}
}
