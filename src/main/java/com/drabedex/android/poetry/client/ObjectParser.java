/*
 * Turns response text into a typed response and reports that type.
 */
package com.drabedex.android.poetry.client;

public interface ObjectParser<T extends ObjectResponse> {

	public T parse(String text) throws ApiException;
	
	public Class<T> getResponseClass() throws ApiException;

}
