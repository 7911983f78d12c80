package com.drabedex.android.poetry.client;

/**
 * 所有接口返回对象的基类，字段由gson按子类填充
 */
public abstract class ObjectResponse {

}
