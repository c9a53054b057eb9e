/* Stand-in for the Dropbox SDK's DropboxServerException (stubs/, see README): an HTTP error of the server. */
package com.dropbox.client2.exception;

public class DropboxServerException extends DropboxException {
	public static final int _401_UNAUTHORIZED = 401;
	public static final int _403_FORBIDDEN = 403;
	public static final int _404_NOT_FOUND = 404;
	public static final int _507_INSUFFICIENT_STORAGE = 507;

	public static class Error {
		public String error;
		public String userError;
	}

	public final int error;
	public final Error body = new Error();

	public DropboxServerException(int error, String message) {
		super(error + " " + message);
		this.error = error;
		body.error = message;
	}
}
