/*
 * Empty abstract base type that adds no state or behaviour to its subclasses.
 */
package com.drabedex.android.poetry.entity;

public abstract class AbsEntity {

}
