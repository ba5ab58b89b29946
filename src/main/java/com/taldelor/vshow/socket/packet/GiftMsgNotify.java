package com.taldelor.vshow.socket.packet;

public class GiftMsgNotify extends RoomMsgNotify {
	
	 /**
	  * Extends room messages with gift data; only giftID and totalVmoney have getters.
	  */
	 private int recvID;
	 private int giftID;
	 private int recvPoint;
	 private int totalVmoney;

	
	public GiftMsgNotify(){
		// Registered in NotifyFactory under 3002.
		super(3002);
	}

	public int getGiftID() {
		return giftID;
	}

	public int getTotalVmoney() {
		return totalVmoney;
	}
	
}
