/*
 * Enter-room request, id 2001, which sends the room as {"room":...}. The package constructor lets
 * LeaveRoomReq reuse this field.
 */
package com.taldelor.vshow.socket.packet;

public class EnterRoomReq extends BaseReq<EnterRoomResp> {

	private String room;
	
	public EnterRoomReq(String room) {
		this(2001, room);
	}
	
	EnterRoomReq(int id, String room){
		super(id, EnterRoomResp.class);
		this.room=room;
	}
}
