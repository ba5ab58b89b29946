/*
 * Base for notifies tied to a room that stores the room id. The no-arg constructor leaves the id
 * to BaseNotify.
 */
package com.taldelor.vshow.socket.packet;

public class RoomNotify extends BaseNotify {

	private String room;

	public RoomNotify(){}
	
	public RoomNotify(int id){
		super(id);
	}
	
	public void setRoomId(String room) {
		this.room = room;
	}
	
	public String getRoomId() {
		return room;
	}
}
