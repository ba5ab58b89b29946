/*
 * Turns a request object into the JSON text sent over the socket, and turns the server's reply
 * into an instance of the request's response class. toJson writes the version, protocol id, an
 * optional index and a data object. buildDataJson fills that data object by reflecting over the
 * subclass's own fields. parseResponse builds the reply object and hands its data part to
 * parseData.
 */
package com.taldelor.vshow.socket.packet;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 网络协议请求抽象基类,所有的网络协议请求类都必须继承这个类
 *
 * @param <T> 响应类型
 */
public abstract class BaseReq<T extends BaseResp> extends BasePacket {

	/**
	 * One data object per request, reused by every buildDataJson call, so a key written earlier
	 * stays even after its field becomes null.
	 */
	private JSONObject mData;
	private Class<T> mAckClass;
	
	public BaseReq(int protocolId, Class<T> ackClass) {
		super(protocolId);
		mData = new JSONObject();
		mAckClass = ackClass;
	}

	/**
	 * 转换成JsonString用于发送网络请求
	 */
	public String toJson() {
		JSONObject dataJson = null;
		JSONObject reqJson = new JSONObject();

		try {
			reqJson.put(KEY_VER, 1000);
			reqJson.put(KEY_PROTOCOL_ID, getPacketID());

			// An index of 0 or below is left out, so index is sent only when setIndex gave a
			// positive value.
			if (getIndex() > 0) {
				reqJson.put(KEY_INDEX, getIndex());
			}

			dataJson = buildDataJson();
			if (dataJson != null) {

				reqJson.put(KEY_DATA, dataJson);
			}

		} catch (JSONException e) {
			// On a JSON error the half-built object is still returned as text, not an exception.
			e.printStackTrace();
		}

		return reqJson.toString();
	}
	
	/**
	 * Walks from the runtime class up to, but not including, BaseReq, so mData, mAckClass,
	 * mPacketID and mIndex never reach the wire. EnterRoomReq("r1") gives {"room":"r1"}.
	 * LeaveRoomReq declares no fields, so its room comes from EnterRoomReq.
	 */
	protected JSONObject buildDataJson() throws JSONException{
		JSONObject json = getData();
		
		Class<?> cls = getClass();
		while(cls != null && cls != BaseReq.class)
		{
			Field[] fs = cls.getDeclaredFields();
			
			for(Field f : fs){
				if( Modifier.isStatic(f.getModifiers()) )
					continue;
				f.setAccessible(true);
				Object value=null;
				try {
					value = f.get(this);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				if (value == null)
					continue;
				String key = f.getName();
				
				// Enums are sent as their ordinal, so reordering enum constants changes the wire
				// values.
				if(value.getClass().isEnum())
					value = ((Enum<?>)value).ordinal();
				
				// The Java field name is the JSON key, so renaming a field changes the protocol. A
				// superclass field with the same name is visited later and overwrites the subclass
				// value.
				json.put(key, value);
			}
			cls = cls.getSuperclass();
		}
		
		return json;
	}
	
	protected JSONObject getData(){
		return mData;
	}
	
	/**
	 * jo must not be null. Returns null when there is no ack class or when the class can't be
	 * built with its no-arg constructor.
	 */
	public T parseResponse(JSONObject jo){
		
		T resp;
		if(mAckClass == null)
			resp = null;
		else {
			try {
				resp = mAckClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// A missing protocolID gives 0 and replaces the id that the constructor set.
			resp.mPacketID = jo.optInt(KEY_PROTOCOL_ID);
			resp.parseData(jo.optJSONObject(KEY_DATA));
		}
		
		return resp;
	}
	
}
