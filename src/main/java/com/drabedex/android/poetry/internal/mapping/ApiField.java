/*
 * Field annotation kept at runtime, so reflection can read its single optional string value while
 * the program runs.
 */
package com.drabedex.android.poetry.internal.mapping;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ApiField {
    String value() default "";
}
