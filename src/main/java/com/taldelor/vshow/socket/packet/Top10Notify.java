package com.taldelor.vshow.socket.packet;

public class Top10Notify extends BaseNotify {

	private int type;
	/**
	 * The room's place in the top 10 (0 = not in it).
	 */
	private int rank;

	public Top10Notify() {
		// Registered in NotifyFactory under 5001.
		super(5001);
	}
	
	public int getRank() {
		return rank;
	}
	public int getType() {
		return type;
	}
	
	
}
