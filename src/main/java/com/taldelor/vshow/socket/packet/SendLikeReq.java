package com.taldelor.vshow.socket.packet;

public class SendLikeReq extends BaseReq<SendLikeResp> {

    private String room;
    private long recvID;
    private String text;
    private String extra;

	protected SendLikeReq() {
		// Id 0 and no ack class, so parseResponse returns null.
		super(0, null);
	}
	

}
