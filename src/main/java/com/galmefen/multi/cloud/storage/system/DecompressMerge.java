/*
 * Rebuilds files from a zip archive whose entries are numbered parts named like "name.splitN",
 * writing each part's bytes onto the end of "name" under the target directory. The constructor
 * makes sure the target directory exists. unzip then streams the entries in archive order, creates
 * parent folders, skips entries whose canonical path leaves the target directory, and appends each
 * part through a file channel. Parts are joined in the order they appear in the archive, so the
 * archive must hold them in ascending order with part 0 first.
 */
package com.galmefen.multi.cloud.storage.system;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DecompressMerge{
	/**
	 * Both strings are joined to entry names with no separator added, so _location is expected to
	 * end with one.
	 */
	private String _zipFile, _location;
	private static final int BUFFER = 1048576;

	public DecompressMerge(String zipFile, String location) {
		_zipFile = zipFile;
		_location = location;

		_dirChecker("");
}

	public File unzip() {
		String file = null;
		try{
			FileInputStream fin = new FileInputStream(
					_zipFile);
			Log.i("Unzip", "in: " + _zipFile);
			Log.i("Unzip", "out: " + _location);

			BufferedInputStream bis = new BufferedInputStream(fin, BUFFER);
			ZipInputStream zin = new ZipInputStream(bis);
			ZipEntry ze = null;

			while ((ze = zin.getNextEntry()) != null) {
				Log.i("Unzip", "out+EntryName: " + _location + ze.getName());
				String s = ze.getName();
				if (!_isInside(_location + s)) {
					Log.e("DecompressMerge", "skipping entry outside target: " + s);
					zin.closeEntry();
					continue;
				}
				// For "a/b.split1" this yields "/b.split1". For a top-level "b.split1",
				// lastIndexOf gives -1, max turns it into 0, and the whole name comes back, so the
				// equality below holds only for entries with no folder part.
				String ss = s.substring(Math.max(s.lastIndexOf("/"), 0));

				if (!s.equals(ss)) {
					Log.i("!s.equals(ss)", "" + s.substring(0, s.lastIndexOf("/")));
					File f = new File(_location + s.substring(0, s.lastIndexOf("/")));
					if (!f.exists()) {
						f.mkdirs();
						Log.i("!f.exists()", "" + f.getPath());
					}
				}

				if (ze.isDirectory()) {
					Log.i("entry.isDirectory()", "" + ze.getName());
					_dirChecker(ze.getName());
				} else {

					file = _location + ze.getName();
					Log.e("DecompressMerge", file);
					// entry names end in ".splitN"; each part is appended to the original file
					String ind = file.substring(file.indexOf(".split")+6);
					String real = file.substring(0, file.indexOf(".split"));
					if (!_isInside(real)) {
						Log.e("DecompressMerge", "skipping entry outside target: " + s);
						zin.closeEntry();
						continue;
					}

					Log.e("DecompressMerge", ind);
					int id = Integer.parseInt(ind);
					Log.e("DecompressMerge", id+"");

					File dest = new File(real);
					RandomAccessFile raf = new RandomAccessFile(real, "rw");
					if (id == 0)
						raf.setLength(0); // part 0 starts the file anew, over any earlier copy
					FileChannel ofc = raf.getChannel();

					int size;
					byte[] buffer = new byte[BUFFER];
					while ((size = zin.read(buffer)) > 0) {
						ByteBuffer data = ByteBuffer.wrap(buffer, 0, size);
						Log.e("DecompressMerge", id+" "+raf.length());
						while (data.hasRemaining()) {
							// Each write goes at the file's current length, so every chunk lands
							// after the previous one. The inner loop repeats because a channel
							// write may take fewer bytes than remain.
							ofc.write(data, dest.length());
						}
					}
					ofc.close();
					raf.close();
					zin.closeEntry();
				}
			}

			zin.close();
			bis.close();
		} catch (Exception e) {
			Log.e("Decompress", "unzip", e);
		}

		// The file the last part entry was joined into, or null when no part was written.
		return file == null ? null : new File(file.replaceFirst("\\.split[^/]*$", ""));
	}

	private boolean _isInside(String path) throws IOException {
		String base = new File(_location).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// The separator suffix keeps a sibling such as "/data/outside" from passing as inside
		// "/data/out".
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	private void _dirChecker(String dir) {
		File f = new File(_location + dir);

		if (!f.isDirectory()) {
		    Log.i("mkdirs", "" + f.getPath());
			f.mkdirs();
		}
	}
}
