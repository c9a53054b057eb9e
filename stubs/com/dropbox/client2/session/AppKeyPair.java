/* Stand-in for the Dropbox SDK's AppKeyPair (stubs/, see README). */
package com.dropbox.client2.session;

public class AppKeyPair extends TokenPair {
	public AppKeyPair(String key, String secret) {
		super(key, secret);
	}
}
