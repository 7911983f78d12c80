/*
 * Age-group entity that carries only an ageId field.
 */
package com.drabedex.android.poetry.domain;

/**
 * 年龄段
 */
public class AgeEntity extends ObjectEntity {

	private int ageId;

}
