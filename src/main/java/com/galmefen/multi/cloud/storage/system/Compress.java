/*
 * Writes the files of a path list, in list order, into one zip archive at loc + "/" + zipFile,
 * naming each entry by its file name alone. Any exception is printed and logged, and the archive
 * is then left unfinished.
 */
package com.galmefen.multi.cloud.storage.system;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Compress {
	 /**
	  * 4 MiB, used both as the read chunk and as the input stream's buffer size.
	  */
	 private static final int BUFFER = 1024*1024*4;
	 private List<String> _files;
	   private String _zipFile;
	   private String _loc;
	   
	   public Compress(List<String> files, String zipFile, String loc) {
	     _files = files;
	     _zipFile = zipFile;
	     _loc=loc;
	   }
	  
	   public void zip() {
	     try  {
	       BufferedInputStream origin = null;
	       FileOutputStream dest = new FileOutputStream(_loc+"/"+_zipFile);
	       ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
	       byte data[] = new byte[BUFFER];
	      
	       for(int i = 0; i < _files.size(); i++) {
	         Log.v("Compress1", "Adding: " + _files.get(i));
	         FileInputStream fi = new FileInputStream(_files.get(i));
	         origin = new BufferedInputStream(fi, BUFFER);
	         
	         // Removing the parent path keeps the leading separator, so "/x/y/b.txt" becomes
	         // "/b.txt". Two files with the same name in different folders get the same entry
	         // name, which ZipOutputStream rejects with a ZipException that ends the zip.
	         File f = new File(_files.get(i));
	         // Entry name is the path relative to the file's parent directory
	         ZipEntry entry = new ZipEntry(_files.get(i).replace(f.getParent(), ""));
	         Log.v("Compress2", "Adding: " + _files.get(i).replace(f.getParent(), ""));
	         out.putNextEntry(entry);
	         int count;
	        
	         while ((count = origin.read(data, 0, BUFFER)) != -1) {
	           out.write(data, 0, count);
	         }
	         origin.close();
	       }
	      
	       // Closing writes the archive's central directory; the file is not a readable zip before
	       // this.
	       out.close();
	       Log.i("zip()", "completed");
	     } catch(Exception e) {
	       e.printStackTrace();
	       Log.i("zip()", "exception: "+e.getMessage());
	     }
	   }
}
