package com.taldelor.vshow.socket.packet;

public class GiftMsgNotify extends RoomMsgNotify {
	
	 /**
	  * Extends room messages with gift data; only giftID and totalVmoney have getters.
	  */
	 private int recvID;
	 private int giftID;
	 private int recvPoint;
	 private int totalVmoney;
	 /**
	  * The show the gift went to; a gift to another show is a global gift banner.
	  */
	 private String liveId;

	
	public GiftMsgNotify(){
		// Registered in NotifyFactory under 3002.
		super(3002);
	}

	public int getGiftId() {
		return giftID;
	}

	public String getLiveId() {
		return liveId;
	}
	public int getVmoney() {
		return totalVmoney;
	}
	
}
