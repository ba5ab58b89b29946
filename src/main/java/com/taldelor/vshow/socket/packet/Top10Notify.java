package com.taldelor.vshow.socket.packet;

public class Top10Notify extends BaseNotify {

	private int type;

	public Top10Notify() {
		// Registered in NotifyFactory under 5001.
		super(5001);
	}
	
	public int getType() {
		return type;
	}
	
	
}
