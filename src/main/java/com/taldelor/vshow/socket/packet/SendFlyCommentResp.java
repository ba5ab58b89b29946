/*
 * Fly-comment response, id 3005, with public point fields.
 */
package com.taldelor.vshow.socket.packet;

public class SendFlyCommentResp extends BaseResp {

    public int recvPoint;
    public int sendPoint;

    public SendFlyCommentResp() {
        super(3005);
    }
}
