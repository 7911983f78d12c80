/*
 * Runtime-retained field annotation with the same shape as ApiField, but a distinct type that
 * reflection can tell apart from it.
 */
package com.drabedex.android.poetry.internal.mapping;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ApiListField {
    String value() default "";
}
