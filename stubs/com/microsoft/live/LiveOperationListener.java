/* Stand-in for the Live SDK's LiveOperationListener (stubs/, see README). */
package com.microsoft.live;

public interface LiveOperationListener {
	void onComplete(LiveOperation operation);

	void onError(LiveOperationException exception, LiveOperation operation);
}
