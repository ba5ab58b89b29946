/*
 * A room chat message holding the sender's details, a type, text, extra and a request id. The
 * public constructor uses 2004, while gift, like and fly-comment subclasses pass their own ids
 * through the package constructor.
 */
package com.taldelor.vshow.socket.packet;

public class RoomMsgNotify extends RoomNotify {

	private long senderID;
	private String senderNick;
	private String senderHead;
	private int senderLevel;
	private String senderVShowID; //vshowID
	private int type;
	private String text;
	private String extra;
	private long etag;
	/**
	 * Client-side id of a message this client sent (SendRoomMsg.requestId).
	 */
	private String requestId;
	
	public RoomMsgNotify(){
		super(2004);
	}
	
	RoomMsgNotify(int id){
		super(id);
	}
	
	/**
	 * Setter names differ from the fields: setUserId writes senderID, setNickname writes
	 * senderNick and setAvatar writes senderHead.
	 */
	public void setUserId(long senderID) {
		this.senderID = senderID;
	}
	public void setNickname(String senderNick) {
		this.senderNick = senderNick;
	}
	public void setAvatar(String senderHead) {
		this.senderHead = senderHead;
	}
	public void setLevel(int senderLevel) {
		this.senderLevel = senderLevel;
	}
	public void setMsgType(int type) {
		this.type = type;
	}
	public void setContent(String text) {
		this.text = text;
	}
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	public String getRequestId() {
		return requestId;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}

	public long getSenderId() {
		return senderID;
	}

	public String getNickname() {
		return senderNick;
	}

	public String getAvatar() {
		return senderHead;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the text field as a String, not a JSON object.
	 */
	public String getData() {
		return text;
	}

	public String getExtra() {
		return extra;
	}

	public int getLevel() {
		return senderLevel;
	}

	public String getVshowId() {
		return senderVShowID;
	}

	public void setVshowId(String senderVShowID) {
		this.senderVShowID = senderVShowID;
	}
	
}
