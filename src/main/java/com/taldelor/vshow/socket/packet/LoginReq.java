/*
 * Login request, id 1001, whose type reflects whether a token was given.
 */
package com.taldelor.vshow.socket.packet;

import android.text.TextUtils;

public class LoginReq extends BaseReq<LoginResp> {

	private String token;
	private String terminal;
	private int type; //0 为游客登录
	
	
	public LoginReq(String token) {
		super(1001, LoginResp.class);
		this.token = token;
		this.terminal="Android";
		// type is 0 for a null or empty token and 1 otherwise. A null token is skipped in the
		// data, while "" is sent as "token":"".
		this.type = TextUtils.isEmpty(token) ? 0 : 1;
	}
	
	public String getToken() {
		return token;
	}

	public boolean isAnonymous() {
		return type==0;
	}

}
