package com.taldelor.vshow.socket.packet;

public class EnterRoomResp extends BaseResp {

	private int likes;
	/**
	 * The id the server gave this (guest) session.
	 */
	private long userId;
	private int type;

	
	public EnterRoomResp() {
		// 2001 matches EnterRoomReq.
		super(2001);
	}


	public int getLikeCount() {
		return likes;
	}

	public long getUserId() {
		return userId;
	}
	public int getType() {
		return type;
	}
	
}
