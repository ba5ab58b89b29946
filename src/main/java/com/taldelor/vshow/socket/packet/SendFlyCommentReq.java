package com.taldelor.vshow.socket.packet;

public class SendFlyCommentReq extends BaseReq<SendFlyCommentResp> {

    /**
     * These field names become the data keys sent by buildDataJson.
     */
    private String room;
    private long recvID;
    private int giftID ;
    private String text;
    private String extra;

	protected SendFlyCommentReq() {
		// Id 0 and no ack class, so parseResponse returns null.
		super(0, null);
	}
}
