/*
 * A base response that carries an error message and a code, read through getMessage and getCode.
 */
package com.taldelor.vshow.socket.packet;

/**
 * 
 * 网络协议返回结果基类
 *
 */
public class BaseResp extends BaseNotify {
	
	private String err;
	private int code;
	
	public BaseResp(){}
	
	public BaseResp(int packetId){
		super(packetId);
	}
	
	public String getMessage(){
		return err;
	}
	
	public int getCode(){
		return code;
	}
}
