/* Stand-in for the Dropbox SDK's DropboxUnlinkedException (stubs/, see README). */
package com.dropbox.client2.exception;

public class DropboxUnlinkedException extends DropboxException {
	public DropboxUnlinkedException(String message) {
		super(message);
	}
}
