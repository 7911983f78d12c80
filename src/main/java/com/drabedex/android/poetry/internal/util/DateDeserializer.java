/*
 * Gson deserializer that reads a JSON string in the pattern "yyyy-MM-dd HH:mm:ss" as a Date in the
 * default time zone; text that does not match is rethrown as JsonParseException so Gson reports
 * the failure.
 */
package com.drabedex.android.poetry.internal.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 按 "yyyy-MM-dd HH:mm:ss" 解析日期
 */
public class DateDeserializer implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		try {
			// A new formatter is made on each call, so no SimpleDateFormat instance is shared
			// between threads.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(json.getAsString());
		} catch (ParseException e) {
			throw new JsonParseException(e);
		}
	}

}
