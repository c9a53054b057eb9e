/* Stand-in for the Box SDK's BoxFolder (stubs/, see README): one folder of the Box stand-in store. */
package com.box.androidlib.DAO;

import java.util.ArrayList;

public class BoxFolder {
	long id;
	String folderName;
	String path;
	long size;
	long updated;
	final ArrayList<BoxFolder> folders = new ArrayList<BoxFolder>();
	final ArrayList<BoxFile> files = new ArrayList<BoxFile>();

	public BoxFolder(long id, String folderName, String path, long size, long updated) {
		this.id = id;
		this.folderName = folderName;
		this.path = path;
		this.size = size;
		this.updated = updated;
	}

	public long getId() {
		return id;
	}

	public String getFolderName() {
		return folderName;
	}

	/** The folder's path from the root, ending in "/". */
	public String getPath() {
		return path;
	}

	public long getSize() {
		return size;
	}

	public long getUpdated() {
		return updated;
	}

	public ArrayList<? extends BoxFolder> getFoldersInFolder() {
		return folders;
	}

	public ArrayList<? extends BoxFile> getFilesInFolder() {
		return files;
	}

	public void add(BoxFolder folder) {
		folders.add(folder);
	}

	public void add(BoxFile file) {
		files.add(file);
	}
}
