package com.taldelor.vshow.socket.packet;

/**
 * 
 * 通用基类，用于保存协议id
 *
 */
public class BasePacket {
	
	/**
	 * 协议Key
	 */
	static final String KEY_PROTOCOL_ID = "protocolID";
	/**
	 * 数据Key
	 */
	static final String KEY_DATA = "data";
	/**
	 * Ack的index索引
	 */
	static final String KEY_INDEX = "index";
	/**
	 * Key for the protocol version; BaseReq.toJson always writes 1000 under it.
	 */
	static final String KEY_VER = "ver";
	
	protected int mPacketID;
	/**
	 * Ack index; a value of 0 or less is left out of the outgoing JSON.
	 */
	protected int mIndex;
	
	public BasePacket() {  }
	
	BasePacket(int packetId){
		mPacketID = packetId;
	}
	
	public void setIndex(int index) {
		mIndex = index;
	}
	
	public int getIndex() {
		return mIndex;
	}
	
	public int getPacketID() {
		return mPacketID;
	}
	
	
}
