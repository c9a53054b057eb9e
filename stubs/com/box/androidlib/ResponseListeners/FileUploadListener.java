/* Stand-in for the Box SDK's FileUploadListener (stubs/, see README). */
package com.box.androidlib.ResponseListeners;

import com.box.androidlib.DAO.BoxFile;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;

public interface FileUploadListener extends ResponseListener {
	void onComplete(BoxFile boxFile, String status);

	void onProgress(long bytesUploaded);

	void onMalformedURLException(MalformedURLException e);

	void onFileNotFoundException(FileNotFoundException e);
}
