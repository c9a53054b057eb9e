/* Stand-in for the Live SDK sample's User (stubs/, see README): the profile that "me" answers. */
package com.microsoft.live.sample.identity;

import org.json.JSONObject;

public class User {
	private final JSONObject userObj;

	public User(JSONObject userObj) {
		this.userObj = userObj;
	}
}
