/* Stand-in for the Live SDK's LiveOperationException (stubs/, see README). */
package com.microsoft.live;

public class LiveOperationException extends Exception {
	public LiveOperationException(String message) {
		super(message);
	}
}
