/*
 * Room message with id 3006 that adds receiver, gift and point fields.
 */
package com.taldelor.vshow.socket.packet;

public class FlyCommentNotify extends RoomMsgNotify {

	 private int recvID;
	 private int giftID;
	 private int recvPoint;
	 
	public FlyCommentNotify() {
		super(3006);
	}
}
