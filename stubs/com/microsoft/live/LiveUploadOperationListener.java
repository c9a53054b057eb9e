/* Stand-in for the Live SDK's LiveUploadOperationListener (stubs/, see README). */
package com.microsoft.live;

public interface LiveUploadOperationListener {
	void onUploadCompleted(LiveOperation operation);

	void onUploadFailed(LiveOperationException exception, LiveOperation operation);

	void onUploadProgress(int totalBytes, int bytesRemaining, LiveOperation operation);
}
