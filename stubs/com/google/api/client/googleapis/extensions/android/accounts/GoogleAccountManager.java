/* Stand-in for the Google client's GoogleAccountManager (stubs/, see README): the device's com.google accounts. */
package com.google.api.client.googleapis.extensions.android.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class GoogleAccountManager {
	private final AccountManager manager;

	public GoogleAccountManager(Context context) {
		manager = AccountManager.get(context);
	}

	public Account getAccountByName(String accountName) {
		for (Account account : manager.getAccountsByType("com.google")) {
			if (account.name.equals(accountName)) {
				return account;
			}
		}
		return null;
	}
}
