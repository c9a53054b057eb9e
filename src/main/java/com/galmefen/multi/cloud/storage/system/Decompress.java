/*
 * Extracts a zip archive into a target folder, creating the folder on construction. unzip reads
 * the entries in order, skips any whose resolved path falls outside the target, creates parent
 * folders for nested names and streams each file entry to disk. It returns the last regular file
 * written, or null. Any exception is logged and ends extraction, leaving entries already written
 * in place.
 */
package com.galmefen.multi.cloud.storage.system;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
    private static final int BUFFER = 1024*1024;
    private String _zipFile;
    private String _location;
 
    public Decompress(String zipFile, String location) {
        _zipFile = zipFile;
        _location = location;
 
        // Paths are built as _location + name with no separator added, so the location needs a
        // trailing one. "/out/" with "a.txt" gives "/out/a.txt", while "/out" would give
        // "/outa.txt".
        _dirChecker("");
    }
    public File unzip() {
		String finalLocation=null;
        try  {
            FileInputStream fin = new FileInputStream(_zipFile);
            Log.i("Unzip", "in: "+_zipFile);
            Log.i("Unzip", "out: "+_location);
            BufferedInputStream bis = new BufferedInputStream(fin, BUFFER);
            ZipInputStream zin = new ZipInputStream(bis);
            
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                Log.i("Unzip", "out+EntryName: "+_location+ze.getName());
                String s=ze.getName();
                // Rejects names that climb out of the target: with location "/out/", the entry
                // "../x.txt" resolves to "/x.txt" and is skipped.
                if (!_isInsideLocation(_location + s)) {
                    Log.w("Unzip", "skipped entry outside location: " + s);
                    continue;
                }
                // ss is the name from the last "/" onward, or all of a name with no "/". When it
                // differs from s, the entry has a folder part: "d/e/f.txt" gives ss "/f.txt", and
                // "d/e" is created first.
                String ss=s.substring(Math.max(s.lastIndexOf("/"), 0));

                // Create the parent directories of the entry
                if(!s.equals(ss)){
                	Log.i("!s.equals(ss)", ""+s.substring(0, s.lastIndexOf("/")));
                	File f = new File(_location+(s.substring(0, s.lastIndexOf("/"))));
                    if(!f.exists()){
                        f.mkdirs();
                        Log.i("!f.exists()", ""+f.getPath());
                    }
                }
                
                if (ze.isDirectory()) {
                    Log.i("entry.isDirectory()", ""+ze.getName());
                    _dirChecker(ze.getName());
                } else {
                	// Records the last regular file written; unzip returns it, or null when there is none.
                	finalLocation=_location+ze.getName();
                    FileOutputStream fout = new FileOutputStream(_location+ze.getName());
                    BufferedOutputStream bos = new BufferedOutputStream(fout, BUFFER);
                    int size;
                    byte[] buffer = new byte[BUFFER];
                    // read returns -1 at the end of the current entry, not at the end of the whole
                    // archive.
                    while ((size = zin.read(buffer)) != -1) {
                        bos.write(buffer, 0, size);
                    }
                    bos.close();
                    zin.closeEntry();
                    fout.close();
                }
               
            }
            zin.close();
            bis.close();
        } catch(Exception e) {
            Log.e("Decompress", "unzip", e);
        }
        return finalLocation == null ? null : new File(finalLocation);
	}
 
    /**
     * Resolves both paths to canonical form, removing "." and ".." parts. It then accepts the base
     * itself or anything under the base plus a separator, so "/out2/x" does not pass for the base
     * "/out". An IOException while resolving reaches unzip's catch and ends extraction.
     */
    private boolean _isInsideLocation(String path) throws IOException {
        String base = new File(_location).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }
 
    /**
     * Creates _location + dir, with any missing parents, unless it is already a directory.
     */
    private void _dirChecker(String dir) {
        File f = new File(_location + dir);
        if(!f.isDirectory()) {
            Log.i("mkdirs", ""+f.getPath());
            f.mkdirs();
        }
    }
}
