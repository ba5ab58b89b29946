/*
 * Notify with id 1007 that carries no fields of its own.
 */
package com.taldelor.vshow.socket.packet;

public class ForceLogoutNotify extends BaseNotify {

	public ForceLogoutNotify() {
		super(1007);
	}
}
