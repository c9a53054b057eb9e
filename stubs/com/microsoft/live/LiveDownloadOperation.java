/* Stand-in for the Live SDK's LiveDownloadOperation (stubs/, see README). */
package com.microsoft.live;

public class LiveDownloadOperation {
	private final String path;

	LiveDownloadOperation(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
