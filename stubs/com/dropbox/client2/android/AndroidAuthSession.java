/*
 * Stand-in for the Dropbox SDK's AndroidAuthSession (stubs/, see README). Sign-in is a plain
 * stand-in: startAuthentication approves at once without a screen, and finishAuthentication issues
 * a fresh access token pair. As with the real sign-in, the approval outlives the session that
 * asked for it (the app builds a new session in onStart when it comes back): it is kept in the
 * dot file ".approved" of the store's "dropbox" folder until finishAuthentication takes it.
 */
package com.dropbox.client2.android;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import cloud.stubs.Store;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session {
	private AccessTokenPair accessTokenPair;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
		this(appKeyPair, type, null);
	}

	/**
	 * appKeyPair and type are ignored in this stub; the Dropbox SDK's session keeps them to sign
	 * its requests.
	 */
	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type, AccessTokenPair accessTokenPair) {
		this.accessTokenPair = accessTokenPair;
	}

	@Override
	public boolean isLinked() {
		return accessTokenPair != null;
	}

	private static File approval() {
		return new File(Store.service("dropbox"), ".approved");
	}

	public void startAuthentication(Context context) {
		try {
			approval().createNewFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean authenticationSuccessful() {
		return approval().exists();
	}

	public String finishAuthentication() throws IllegalStateException {
		if (!approval().delete()) {
			throw new IllegalStateException("Authentication was not started");
		}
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
