/* Stand-in for the Dropbox SDK's DropboxException (stubs/, see README): the root of its errors. */
package com.dropbox.client2.exception;

public class DropboxException extends Exception {
	public DropboxException(String message) {
		super(message);
	}
}
