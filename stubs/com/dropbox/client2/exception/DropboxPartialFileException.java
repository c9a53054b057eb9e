/* Stand-in for the Dropbox SDK's DropboxPartialFileException (stubs/, see README). */
package com.dropbox.client2.exception;

public class DropboxPartialFileException extends DropboxException {
	public DropboxPartialFileException(String message) {
		super(message);
	}
}
