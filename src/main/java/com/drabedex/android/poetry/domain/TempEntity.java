package com.drabedex.android.poetry.domain;

/**
 * 模板实体
 */
public class TempEntity extends ObjectEntity {

}
