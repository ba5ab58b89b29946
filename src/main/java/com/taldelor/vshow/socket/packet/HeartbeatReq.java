/*
 * Heartbeat with id 1006. It has no fields, so data is {}.
 */
package com.taldelor.vshow.socket.packet;

public class HeartbeatReq extends BaseReq<BaseResp> {

	public HeartbeatReq() {
		super(1006, BaseResp.class);
	}

}
