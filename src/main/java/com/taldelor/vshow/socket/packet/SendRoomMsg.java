package com.taldelor.vshow.socket.packet;

public class SendRoomMsg extends BaseReq<BaseResp> {

	private String room;
	/**
	 * Sent as 0 unless setType is called; extra is omitted while null.
	 */
	private int type;
    private String text;
    private String extra;
    /**
     * Client-side id of the message, echoed in the room message the server pushes.
     */
    private String requestId;
    
	public SendRoomMsg(String room, String text){
		// Protocol 2003; the reply is a plain BaseResp.
		super(2003, BaseResp.class);
		this.room = room;
    	this.text = text;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setMsgType(int type) {
		this.type = type;
	}
	
}
