/*
 * Stand-in for the Live SDK's LiveAuthClient (stubs/, see README). Sign-in is a plain stand-in:
 * login() signs in at once with a fresh token, kept in the SkyDrive stand-in's store until logout().
 * Listeners are called on the main looper.
 */
package com.microsoft.live;

import android.app.Activity;
import android.content.Context;

import cloud.stubs.Store;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class LiveAuthClient {
	/**
	 * Both arguments are ignored here; the real client sends its client id when it signs in.
	 */
	public LiveAuthClient(Context context, String clientId) {
	}

	public void login(Activity activity, Iterable<String> scopes, final LiveAuthListener listener) {
		try {
			// The activity and scopes are ignored and no sign-in page is shown, unlike the real
			// client.
			String token = Store.newToken();
			Files.write(sessionFile().toPath(), token.getBytes(StandardCharsets.UTF_8));
			final LiveConnectSession session = new LiveConnectSession(token);
			Store.onMain(() -> listener.onAuthComplete(LiveStatus.CONNECTED, session, null));
		} catch (final IOException e) {
			Store.onMain(() -> listener.onAuthError(new LiveAuthException(e.getMessage()), null));
		}
	}

	public void initialize(Iterable<String> scopes, final LiveAuthListener listener) {
		final String token = token();
		Store.onMain(() -> listener.onAuthComplete(token != null ? LiveStatus.CONNECTED : LiveStatus.NOT_CONNECTED,
				token != null ? new LiveConnectSession(token) : null, null));
	}

	public void logout(final LiveAuthListener listener) {
		sessionFile().delete();
		Store.onMain(() -> listener.onAuthComplete(LiveStatus.UNKNOWN, null, null));
	}

	static File sessionFile() {
		return new File(Store.service("skydrive"), ".session");
	}

	/** The token of the signed-in session, or null. */
	static String token() {
		try {
			return sessionFile().exists() ? new String(Files.readAllBytes(sessionFile().toPath()), StandardCharsets.UTF_8)
					: null;
		} catch (IOException e) {
			return null;
		}
	}
}
