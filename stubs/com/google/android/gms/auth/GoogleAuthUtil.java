/*
 * Stand-in for Google Play services' GoogleAuthUtil (stubs/, see README). Sign-in is a plain
 * stand-in: an account of type com.google on the device gets a fresh token, which the Drive
 * stand-in accepts until it is invalidated.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.google.api.services.drive.Drive;

import java.io.IOException;

public final class GoogleAuthUtil {
	private GoogleAuthUtil() {
	}

	/**
	 * scope is ignored and UserRecoverableAuthException is never thrown in this stub; Play
	 * services throws it to ask for consent.
	 */
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			if (account.name.equals(accountName)) {
				return Drive.issueToken(accountName);
			}
		}
		throw new IOException("No Google account " + accountName + " on this device");
	}

	public static void invalidateToken(Context context, String token) {
		Drive.revokeToken(token);
	}
}
