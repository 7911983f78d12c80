/*
 * Contract for extracting typed values from parsed response content. The single-object and list
 * lookups may throw ApiException, while the return-field check and the primitive read declare no
 * checked exception.
 */
package com.drabedex.android.poetry.internal.mapping;

import com.drabedex.android.poetry.client.ApiException;

import java.util.List;

public interface Reader {
    boolean hasReturnField(Object content);

    Object getObject(Object content, Class<?> clazz) throws ApiException;

    List<?> getListObjects(Object content, Object returnFields,
                           Class<?> clazz) throws ApiException;

    Object getPrimitiveObject(Object content);
}
