/* Stand-in for the Box SDK's LogoutListener (stubs/, see README). */
package com.box.androidlib.ResponseListeners;

public interface LogoutListener extends ResponseListener {
	void onComplete(String status);
}
