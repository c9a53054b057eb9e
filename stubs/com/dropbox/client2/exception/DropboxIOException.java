/* Stand-in for the Dropbox SDK's DropboxIOException (stubs/, see README). */
package com.dropbox.client2.exception;

public class DropboxIOException extends DropboxException {
	public DropboxIOException(String message) {
		super(message);
	}
}
