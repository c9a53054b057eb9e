/* Stand-in for the Live SDK sample's Config (stubs/, see README): the scopes the app asks for. */
package com.microsoft.live.sample;

public final class Config {
	public static final String[] SCOPES = { "wl.signin", "wl.basic", "wl.offline_access", "wl.skydrive_update" };

	private Config() {
	}
}
