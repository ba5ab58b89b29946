/*
 * Logout request with id 1002 and an empty data object.
 */
package com.taldelor.vshow.socket.packet;

public class LogoutReq extends BaseReq<BaseResp> {

	public LogoutReq() {
		super(1002, BaseResp.class);
	}
	
}
