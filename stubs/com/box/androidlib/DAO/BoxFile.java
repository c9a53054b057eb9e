/* Stand-in for the Box SDK's BoxFile (stubs/, see README): one file of the Box stand-in store. */
package com.box.androidlib.DAO;

public class BoxFile {
	private final long id;
	private final String fileName;
	private final long size;
	private final long updated;
	private final BoxFolder folder;

	public BoxFile(long id, String fileName, long size, long updated, BoxFolder folder) {
		this.id = id;
		this.fileName = fileName;
		this.size = size;
		this.updated = updated;
		this.folder = folder;
	}

	public long getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public long getSize() {
		return size;
	}

	public long getUpdated() {
		return updated;
	}

	public BoxFolder getFolder() {
		return folder;
	}
}
