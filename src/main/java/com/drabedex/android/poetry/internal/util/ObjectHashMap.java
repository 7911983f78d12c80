/*
 * Parameter map that stores any value as its toString() text, and skips a put(key, Object) whose
 * value is null.
 */
package com.drabedex.android.poetry.internal.util;

import java.util.HashMap;

/**
 * 请求参数表：任意类型的值按文本保存，空值不放入
 */
public class ObjectHashMap extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	public String put(String key, Object value) {
		if (value == null) {
			return null;
		}
		return put(key, value.toString());
	}

}
