/* Stand-in for the Drive API's File model (stubs/, see README). */
package com.google.api.services.drive.model;

public class File {
	private String id;
	private String title;
	private String mimeType;
	private Long fileSize;
	private String downloadUrl;

	public String getId() {
		return id;
	}

	public File setId(String id) {
		this.id = id;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public File setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getMimeType() {
		return mimeType;
	}

	public File setMimeType(String mimeType) {
		this.mimeType = mimeType;
		return this;
	}

	/** Null for folders. */
	public Long getFileSize() {
		return fileSize;
	}

	public File setFileSize(Long fileSize) {
		this.fileSize = fileSize;
		return this;
	}

	/** The extension without its dot, "" when the title has none. */
	public String getFileExtension() {
		// Derived from the title here, so a null title throws; the real File returns the
		// fileExtension field that the server sent.
		int dot = title.lastIndexOf('.');
		return dot < 0 ? "" : title.substring(dot + 1);
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public File setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
		return this;
	}
}
