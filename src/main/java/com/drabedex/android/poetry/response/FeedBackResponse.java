/*
 * Reply object for client feedback. It holds four strings: a response code, a response
 * description, the request serial and the business status. Its getters and setters keep the
 * underscored field names, although the setter parameters are camelCase.
 */
package com.drabedex.android.poetry.response;

import com.drabedex.android.poetry.client.ObjectResponse;

/**
 * 客户端意见反馈response对象
 */
public class FeedBackResponse extends ObjectResponse {
	
	/**返回编码**/
	private String resp_code;
	/**返回描述**/
	private String resp_desc;
	/**返回请求流水**/
	private String req_serial;
	/**业务逻辑处理结果**/
	private String status;
	
	public String getResp_code() {
		return resp_code;
	}
	public void setResp_code(String respCode) {
		resp_code = respCode;
	}
	public String getResp_desc() {
		return resp_desc;
	}
	public void setResp_desc(String respDesc) {
		resp_desc = respDesc;
	}
	public String getReq_serial() {
		return req_serial;
	}
	public void setReq_serial(String reqSerial) {
		req_serial = reqSerial;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}

}
