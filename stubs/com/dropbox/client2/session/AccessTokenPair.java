/* Stand-in for the Dropbox SDK's AccessTokenPair (stubs/, see README). */
package com.dropbox.client2.session;

public class AccessTokenPair extends TokenPair {
	public AccessTokenPair(String key, String secret) {
		super(key, secret);
	}
}
