/*
 * Maps server push protocol ids to notify classes and builds the matching object from a received
 * JSON message. Each id here equals the id its class passes in its constructor, so a new push type
 * needs both.
 */
package com.taldelor.vshow.socket.packet;

import android.util.SparseArray;

import org.json.JSONObject;

public class NotifyFactory {

	/**
	 * Keyed by protocol id.
	 */
	private static SparseArray<Class<? extends BaseNotify>> notifyClasses = new SparseArray<Class<? extends BaseNotify>>();
	static{
		
		notifyClasses.append(2004, RoomMsgNotify.class);
		notifyClasses.append(3002, GiftMsgNotify.class);
		notifyClasses.append(2005, RoomStopNotify.class);
		notifyClasses.append(3004, LikeNotify.class);
		notifyClasses.append(1007, ForceLogoutNotify.class);
		notifyClasses.append(5001, Top10Notify.class);
		notifyClasses.append(3006, FlyCommentNotify.class);
		
	}
	
	@SuppressWarnings("unchecked")
	public static <T extends BaseNotify> T parseNotify(JSONObject json){
		if(json == null)
			return null;
		
		// A missing protocolID reads as 0, which has no entry, so the result is null.
		int protocolId = json.optInt(BasePacket.KEY_PROTOCOL_ID);
		Class<? extends BaseNotify> notifyClass = notifyClasses.get(protocolId);
		
		T notify;
		// Unknown ids return null. The unchecked cast means a caller expecting the wrong T fails
		// with a ClassCastException at its own assignment.
		if(notifyClass == null)
			notify=null;
		else{
			try {
				notify = (T)notifyClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// The id is not read back from json, so the object keeps its constructor id. parseData
			// receives null if data is absent.
			notify.parseData(json.optJSONObject(BasePacket.KEY_DATA));
		}
		return notify;
	}
	
}
