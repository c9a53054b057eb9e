/* Stand-in for the Dropbox SDK's DropboxParseException (stubs/, see README). */
package com.dropbox.client2.exception;

public class DropboxParseException extends DropboxException {
	public DropboxParseException(String message) {
		super(message);
	}
}
