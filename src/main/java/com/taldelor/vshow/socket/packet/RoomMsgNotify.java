package com.taldelor.vshow.socket.packet;

public class RoomMsgNotify extends RoomNotify {

	private long senderID;
	private String senderNick;
	private String senderHead;
	private int senderLevel;
	/**
	 * No code here fills these fields from incoming JSON beyond the setters, and etag has no
	 * accessor.
	 */
	private String senderVShowID; //vshowID
	private int type;
	private String text;
	private String extra;
	private long etag;
	
	public RoomMsgNotify(){
		// Id 2004, registered in NotifyFactory; subclasses pass their own id through the package
		// constructor.
		super(2004);
	}
	
	RoomMsgNotify(int id){
		super(id);
	}
	
	public void setSenderID(long senderID) {
		this.senderID = senderID;
	}
	public void setSenderNick(String senderNick) {
		this.senderNick = senderNick;
	}
	public void setSenderHead(String senderHead) {
		this.senderHead = senderHead;
	}
	public void setSenderLevel(int senderLevel) {
		this.senderLevel = senderLevel;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}

	public long getSenderID() {
		return senderID;
	}

	public String getSenderNick() {
		return senderNick;
	}

	public String getSenderHead() {
		return senderHead;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	public String getExtra() {
		return extra;
	}

	public int getSenderLevel() {
		return senderLevel;
	}

	public String getSenderVShowID() {
		return senderVShowID;
	}

	public void setSenderVShowID(String senderVShowID) {
		this.senderVShowID = senderVShowID;
	}
	
}
