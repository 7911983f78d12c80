/*
 * Adds file parameters, keyed by string, to a typed request.
 */
package com.drabedex.android.poetry.client;

import java.util.Map;

public interface ObjectUploadRequest<T extends ObjectResponse>  extends ObjectRequest<T> {

	public Map<String, FileItem> getFileParams();
	
}
