/*
 * Leave-room request, id 2002, sending the same room field.
 */
package com.taldelor.vshow.socket.packet;

public class LeaveRoomReq extends EnterRoomReq {

	public LeaveRoomReq(String room) {
		super(2002, room);
	}

}
