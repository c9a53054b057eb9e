/* Stand-in for the Dropbox SDK's DropboxFileSizeException (stubs/, see README). */
package com.dropbox.client2.exception;

public class DropboxFileSizeException extends DropboxException {
	public DropboxFileSizeException(String message) {
		super(message);
	}
}
