/* Stand-in for the Box SDK's FileDownloadListener (stubs/, see README). */
package com.box.androidlib.ResponseListeners;

public interface FileDownloadListener extends ResponseListener {
	void onComplete(String status);

	void onProgress(long bytesDownloaded);
}
