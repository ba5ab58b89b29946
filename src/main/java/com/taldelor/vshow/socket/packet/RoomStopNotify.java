/*
 * Room-stop notify, id 2005, carrying only the room id.
 */
package com.taldelor.vshow.socket.packet;

public class RoomStopNotify extends RoomNotify {
	
	public RoomStopNotify(){
		super(2005);
	}
	
}
