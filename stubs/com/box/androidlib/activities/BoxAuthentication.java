/*
 * Stand-in for the Box SDK's sign-in activity (stubs/, see README): no screen; it finishes at once
 * with result code 1 and a fresh token in the extra "AUTH_TOKEN".
 */
package com.box.androidlib.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.box.androidlib.Box;

import java.io.IOException;

public class BoxAuthentication extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setResult(1, new Intent().putExtra("AUTH_TOKEN", Box.issueToken()));
		} catch (IOException e) {
			setResult(2);
		}
		finish();
	}
}
