/*
 * Declares how a typed request becomes its matching response, with an optional session string or a
 * separate get call.
 */
package com.drabedex.android.poetry.client;

public interface ObjectClient {

	public <T extends ObjectResponse> T execute(ObjectRequest<T> request) throws ApiException;

	public <T extends ObjectResponse> T execute(ObjectRequest<T> request, String session) throws ApiException;
	
	public <T extends ObjectResponse> T executeGet(ObjectRequest<T> request) throws ApiException;
	
}
