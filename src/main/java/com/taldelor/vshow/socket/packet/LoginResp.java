/*
 * Login response with id 1001. Its parseData override only delegates to the superclass.
 */
package com.taldelor.vshow.socket.packet;

import org.json.JSONObject;

public class LoginResp extends BaseResp{
	
	private long userID;
	private String nick;
	private String head;
	private int level;
	
	public LoginResp(){
		super(1001);
	}

	@Override
	protected void parseData(JSONObject jo) {
		super.parseData(jo);
	}
	
}
