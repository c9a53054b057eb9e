/*
 * Stand-in for the Dropbox SDK's AndroidAuthSession (stubs/, see README). Sign-in is a plain
 * stand-in: startAuthentication approves at once without a screen, and finishAuthentication issues
 * a fresh access token pair.
 */
package com.dropbox.client2.android;

import android.content.Context;

import cloud.stubs.Store;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session {
	private AccessTokenPair accessTokenPair;
	private boolean approved;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
		this(appKeyPair, type, null);
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
		this.accessTokenPair = accessTokenPair;
	}

	@Override
	public boolean isLinked() {
		return accessTokenPair != null;
	}

	public void startAuthentication(Context context) {
		approved = true;
	}

	public boolean authenticationSuccessful() {
		return approved;
	}

	public String finishAuthentication() throws IllegalStateException {
		if (!approved) {
			throw new IllegalStateException("Authentication was not started");
		}
		approved = false;
		accessTokenPair = new AccessTokenPair(Store.newToken(), Store.newToken());
		return accessTokenPair.key;
	}

	public AccessTokenPair getAccessTokenPair() {
		return accessTokenPair;
	}

	@Override
	public void unlink() {
		accessTokenPair = null;
	}
}
