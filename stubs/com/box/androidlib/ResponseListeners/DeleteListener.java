/* Stand-in for the Box SDK's DeleteListener (stubs/, see README). */
package com.box.androidlib.ResponseListeners;

public interface DeleteListener extends ResponseListener {
	void onComplete(String status);
}
