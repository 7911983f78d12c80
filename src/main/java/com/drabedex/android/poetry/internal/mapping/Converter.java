/*
 * Contract for turning a raw response string into an instance of the requested ObjectResponse
 * subclass; failure is reported as ApiException.
 */
package com.drabedex.android.poetry.internal.mapping;

import com.drabedex.android.poetry.client.ApiException;
import com.drabedex.android.poetry.client.ObjectResponse;

public interface Converter {
    public <T extends ObjectResponse> T toResponse(String rsp, Class<T> clazz)
            throws ApiException;
}
