/*
 * Room message with id 3004 that adds receiver and point fields.
 */
package com.taldelor.vshow.socket.packet;

public class LikeNotify extends RoomMsgNotify {
	
	 private int recvID;
	 private int recvPoint;

	
	public LikeNotify(){
		super(3004);
	}
	
}
