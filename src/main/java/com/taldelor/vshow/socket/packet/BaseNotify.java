package com.taldelor.vshow.socket.packet;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A packet the server sends: a push ("msg" event) or, through BaseResp, an ack. Its fields are
 * filled from the packet's "data" object by name, for the runtime class and every superclass up to
 * BasePacket; a key that is missing leaves the field as it was.
 */
public class BaseNotify extends BasePacket {

	public BaseNotify() {
	}

	public BaseNotify(int packetId) {
		super(packetId);
	}

	protected void parseData(JSONObject jo) {
		if (jo == null) {
			return;
		}
		Class<?> cls = getClass();
		while (cls != null && cls != BasePacket.class) {
			for (Field f : cls.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || !jo.has(f.getName()) || jo.isNull(f.getName())) {
					continue;
				}
				f.setAccessible(true);
				try {
					setField(f, jo, f.getName());
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			cls = cls.getSuperclass();
		}
	}

	private void setField(Field f, JSONObject jo, String key) throws IllegalAccessException {
		Class<?> type = f.getType();
		if (type == int.class || type == Integer.class) {
			f.set(this, jo.optInt(key));
		} else if (type == long.class || type == Long.class) {
			f.set(this, jo.optLong(key));
		} else if (type == boolean.class || type == Boolean.class) {
			f.set(this, jo.optBoolean(key));
		} else if (type == double.class || type == Double.class) {
			f.set(this, jo.optDouble(key));
		} else if (type == float.class || type == Float.class) {
			f.set(this, (float) jo.optDouble(key));
		} else if (type == String.class) {
			// An object or array value is kept as its JSON text.
			f.set(this, jo.opt(key).toString());
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + getPacketID() + ")";
	}
}
