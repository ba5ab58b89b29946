package com.taldelor.vshow.socket.packet;

public class EnterRoomResp extends BaseResp {

	private int likes;
	private int type;

	
	public EnterRoomResp() {
		// 2001 matches EnterRoomReq.
		super(2001);
	}


	public int getLikes() {
		return likes;
	}

	public int getType() {
		return type;
	}
	
}
