/*
 * Like response, id 3003, with public point fields.
 */
package com.taldelor.vshow.socket.packet;

public class SendLikeResp extends BaseResp {

    public int recvPoint;
    public int sendPoint;
    
	public SendLikeResp() {
		super(3003);
	}
}
