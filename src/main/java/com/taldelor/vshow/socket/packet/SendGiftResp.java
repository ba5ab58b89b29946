/*
 * Gift response, id 3001, with public point fields.
 */
package com.taldelor.vshow.socket.packet;

public class SendGiftResp extends BaseResp {

    public int recvPoint;
    public int sendPoint;

    public SendGiftResp() {
        super(3001);
    }
}
