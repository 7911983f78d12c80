/*
 * Abstract serializable base with a fixed serial version and no members.
 */
package com.drabedex.android.poetry.client;

import java.io.Serializable;

public abstract class SurfingObject implements Serializable {

	/**
	 * 序列化所需
	 */
	private static final long serialVersionUID = 1L;

}
