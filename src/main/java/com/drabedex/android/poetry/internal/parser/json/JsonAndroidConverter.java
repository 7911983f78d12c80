/*
 * Gson-backed Converter that builds a new Gson on every call, with a custom Date deserializer and
 * a fixed date pattern. It maps the raw JSON text directly onto the requested response class.
 */
package com.drabedex.android.poetry.internal.parser.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabedex.android.poetry.client.ApiException;
import com.drabedex.android.poetry.client.ObjectResponse;
import com.drabedex.android.poetry.internal.mapping.Converter;
import com.drabedex.android.poetry.internal.util.DateDeserializer;

import java.util.Date;

public class JsonAndroidConverter implements Converter{

	@Override
	public <T extends ObjectResponse> T toResponse(String rsp, Class<T> clazz)
			throws ApiException {
		GsonBuilder gsonb = new GsonBuilder();
		gsonb.registerTypeAdapter(Date.class, new DateDeserializer()).setDateFormat("yyyy-MM-dd HH:mm:ss");
		Gson gson = gsonb.create();
		// The whole raw response is printed to standard output before parsing.
		System.out.println("result:"+rsp);
        // Gson returns null for empty input and throws its unchecked JsonSyntaxException, not
        // ApiException, on malformed JSON.
        return gson.fromJson(rsp, clazz);
	}

}
