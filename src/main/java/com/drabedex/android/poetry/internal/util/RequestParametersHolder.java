/*
 * Plain holder that groups three ObjectHashMap parameter sets: protocol-required,
 * protocol-optional and application-level. Each setter stores the caller's map reference as it is,
 * and each getter returns that same reference. A map stays null until its setter is called.
 */
package com.drabedex.android.poetry.internal.util;

/**
 * 
 * @ClassName: RequestParametersHolder
 * @Description: 组装协议信息
 *
 */
public class RequestParametersHolder {
	private ObjectHashMap protocalMustParams;
	private ObjectHashMap protocalOptParams;
	private ObjectHashMap applicationParams;
	public ObjectHashMap getProtocalMustParams() {
		return protocalMustParams;
	}
	public void setProtocalMustParams(ObjectHashMap protocalMustParams) {
		this.protocalMustParams = protocalMustParams;
	}
	public ObjectHashMap getProtocalOptParams() {
		return protocalOptParams;
	}
	public void setProtocalOptParams(ObjectHashMap protocalOptParams) {
		this.protocalOptParams = protocalOptParams;
	}
	public ObjectHashMap getApplicationParams() {
		return applicationParams;
	}
	public void setApplicationParams(ObjectHashMap applicationParams) {
		this.applicationParams = applicationParams;
	}
	

}
