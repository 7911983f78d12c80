/*
 * Empty base type whose only role is to make subclasses Serializable.
 */
package com.drabedex.android.poetry.domain;

import java.io.Serializable;

public class ObjectEntity implements Serializable {

}
