package com.taldelor.vshow.socket.packet;

public class SendGiftReq extends BaseReq<SendGiftResp> {

    private String room;
    private long recvID;
    private int giftID ;
    private String text;
    private String extra;

	protected SendGiftReq() {
		// Id 0 and no ack class, so parseResponse returns null.
		super(0, null);
	}
}
