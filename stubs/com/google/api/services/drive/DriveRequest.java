/* Stand-in for the Drive API's DriveRequest (stubs/, see README): a JsonHttpRequest of the real client library. */
package com.google.api.services.drive;

import com.google.api.client.http.HttpMethod;
import com.google.api.client.http.json.JsonHttpRequest;

public class DriveRequest extends JsonHttpRequest {
	public DriveRequest(Drive client, HttpMethod method, String uriTemplate, Object content) {
		super(client, method, uriTemplate, content);
	}

	public DriveRequest setPrettyPrint(Boolean prettyPrint) {
		set("prettyPrint", prettyPrint);
		return this;
	}

	public DriveRequest setOauthToken(String oauthToken) {
		set("oauth_token", oauthToken);
		return this;
	}
}
