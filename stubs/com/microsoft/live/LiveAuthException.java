/* Stand-in for the Live SDK's LiveAuthException (stubs/, see README). */
package com.microsoft.live;

public class LiveAuthException extends Exception {
	public LiveAuthException(String message) {
		super(message);
	}
}
