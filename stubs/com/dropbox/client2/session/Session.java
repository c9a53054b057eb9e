/* Stand-in for the Dropbox SDK's Session (stubs/, see README): a session is linked while it holds an access token pair. */
package com.dropbox.client2.session;

public interface Session {
	/**
	 * Only DROPBOX exists here; the Dropbox SDK also has APP_FOLDER.
	 */
	enum AccessType {
		DROPBOX
	}

	boolean isLinked();

	void unlink();
}
