/*
 * Gathers helpers that build Dropbox and Google Drive clients, map file extensions to view intents
 * and list icons, and order local chunk files and remote file entries. The Dropbox session takes
 * its stored token pair from SharedPreferences through getKeys, while the Drive client takes its
 * token from Constants. IntentChooser and checkMediaType return null for extensions they don't
 * handle, so callers must check before launching; checkMediaType points media at a loopback HTTP
 * address instead of the file. The chunk comparators parse a number out of each file name, and the
 * map comparators read keys such as "size", "name" and "cloud" from per-file maps.
 */
package com.galmefen.multi.cloud.storage.system;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.json.JsonHttpRequest;
import com.google.api.client.http.json.JsonHttpRequestInitializer;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveRequest;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Helper functions for cloud sessions, file types and sorting.
 */
public class Util
{
	
	/**
	 * Construct Dropbox session
	 */
	public static AndroidAuthSession buildSession(SharedPreferences prefs) 
	{
		AppKeyPair appKeyPair = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
		AndroidAuthSession session;
		// getKeys returns null unless both the key and the secret are stored, so a half-saved pair
		// falls back to a session with no access token.
		String[] stored = getKeys(prefs);
		if (stored != null) {
			AccessTokenPair accessToken = new AccessTokenPair(stored[0], stored[1]);
			// The stored pair gives the session its access token up front, in the key-then-secret
			// order that getKeys returns.
			session = new AndroidAuthSession(appKeyPair, Constants.ACCESS_TYPE, accessToken);
		} 
		else 
		{
			// Without stored tokens the session has no access token, so it has to be authenticated
			// before it can reach the account.
			session = new AndroidAuthSession(appKeyPair, Constants.ACCESS_TYPE);
		}
		return session;
	}
	
	/**
	 * Get Dropbox access key and secret, or null if either is missing
	 */
	public static String[] getKeys(SharedPreferences prefs) {
		// Both reads default to null, so an absent preference shows up as null and fails the check
		// below.
		String key = prefs.getString("ACCESS_KEY", null);
		String secret = prefs.getString("ACCESS_SECRET", null);
		if (key != null && secret != null) {
			String[] ret = new String[2];
			ret[0] = key;
			ret[1] = secret;
			return ret;
		} else {
			return null;
		}
	}
	
	/**
	 * Get Google Drive services
	 */
	public static Drive getDriveService() {
	    // AndroidHttp picks an HTTP transport suited to the running Android version.
	    HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
	    JacksonFactory jsonFactory = new JacksonFactory();
	    
	    // The credential sends the token as a Bearer Authorization header on each request made
	    // through a factory built from it.
	    Credential credential = new Credential(BearerToken.authorizationHeaderAccessMethod()).setAccessToken(Constants.GOOGLE_ACCESS_TOKEN);
	    
	    HttpRequestFactory requestFactory = httpTransport.createRequestFactory(credential);
	    
	    // Only the factory's initializer is handed to the builder, which is how the credential's
	    // header reaches the Drive client's requests.
	    Drive.Builder builder = new Drive.Builder(httpTransport, jsonFactory, requestFactory.getInitializer());
		 
	    builder.setJsonHttpRequestInitializer(new JsonHttpRequestInitializer(){
		@Override
		public void initialize(JsonHttpRequest request) throws IOException
		{
			// The cast assumes every request this builder initializes is a DriveRequest; any other
			// type would throw ClassCastException.
			DriveRequest driverequest = (DriveRequest) request;
			driverequest.setPrettyPrint(true);
			// The token also goes out as the oauth_token query parameter, alongside the header
			// from the credential; pretty printing asks the server for indented JSON.
			driverequest.setOauthToken(Constants.GOOGLE_ACCESS_TOKEN);
		}	    
	    });
	    return builder.build();
	}
	
	/**
	 * Use for open files in storage
	 * 
	 * @param f : file
	 * @param item_ext : extension of file
	 * @return view intent for the file, or null for unknown extensions
	 */
	public Intent IntentChooser(File f, final String item_ext)
	{
		// The intent gets only an action plus a file URI and MIME type; matching ignores case but
		// needs the leading dot, so ".PDF" matches while "pdf" does not.
		Intent result = new Intent();
		//audio
		if((item_ext.equalsIgnoreCase(".mp3")) || (item_ext.equalsIgnoreCase(".wma")) || (item_ext.equalsIgnoreCase(".m4a")))
		{
			result.setAction(android.content.Intent.ACTION_VIEW);
			result.setDataAndType(Uri.fromFile(f), "audio/*");
		}
	
		//picture
		else if((item_ext.equalsIgnoreCase(".jpeg")) || (item_ext.equalsIgnoreCase(".jpg")) || (item_ext.equalsIgnoreCase(".png")) || (item_ext.equalsIgnoreCase(".gif")) || (item_ext.equalsIgnoreCase(".tiff")))
		{
			result.setAction(android.content.Intent.ACTION_VIEW);
			result.setDataAndType(Uri.fromFile(f), "image/*");
		}
		
		//video
		else if((item_ext.equalsIgnoreCase(".m4v")) || (item_ext.equalsIgnoreCase(".3gp")) || (item_ext.equalsIgnoreCase(".wmv")) || (item_ext.equalsIgnoreCase(".mp4")) || (item_ext.equalsIgnoreCase(".ogg")) 
												|| (item_ext.equalsIgnoreCase(".wav")) || (item_ext.equalsIgnoreCase(".mkv")) || (item_ext.equalsIgnoreCase(".flv")) || (item_ext.equalsIgnoreCase(".avi")))
		{
			result.setAction(android.content.Intent.ACTION_VIEW);
			result.setDataAndType(Uri.fromFile(f), "video/*");
		}
		
		//Execel file
		else if((item_ext.equalsIgnoreCase(".xls")) || (item_ext.equalsIgnoreCase(".xlsx")) || (item_ext.equalsIgnoreCase(".xlxt")) || (item_ext.equalsIgnoreCase(".xlt")))
		{
			result.setAction(android.content.Intent.ACTION_VIEW);
			// Each spreadsheet extension in this group shares the single Excel MIME type.
			result.setDataAndType(Uri.fromFile(f), "application/vnd.ms-excel");
		}
		
		//word file
		else if((item_ext.equalsIgnoreCase(".docx")) || (item_ext.equalsIgnoreCase(".dot")) || (item_ext.equalsIgnoreCase(".doc")))
		{
			result.setAction(android.content.Intent.ACTION_VIEW);
			result.setDataAndType(Uri.fromFile(f), "application/msword");
		}
		
		//power point
		else if((item_ext.equalsIgnoreCase(".ppt")) || (item_ext.equalsIgnoreCase(".pps")) || (item_ext.equalsIgnoreCase(".ppa")) || (item_ext.equalsIgnoreCase(".pptx")))
		{
			result.setAction(android.content.Intent.ACTION_VIEW);
			result.setDataAndType(Uri.fromFile(f), "application/vnd.ms-powerpoint");
		}
		
		//pdf
		else if((item_ext.equalsIgnoreCase(".pdf")))
		{
			result.setAction(android.content.Intent.ACTION_VIEW);
			result.setDataAndType(Uri.fromFile(f), "application/pdf");
		}
		
		//Plain text
		else if((item_ext.equalsIgnoreCase(".txt")))
		{
			result.setAction(android.content.Intent.ACTION_VIEW);
			result.setDataAndType(Uri.fromFile(f), "text/plain");
		}
		
		//Web page
		else if((item_ext.equalsIgnoreCase(".htm")) || (item_ext.equalsIgnoreCase(".xml")) || (item_ext.equalsIgnoreCase(".html")))
		{
			result.setAction(android.content.Intent.ACTION_VIEW);
			result.setDataAndType(Uri.fromFile(f), "text/*");
		}
		
		//Android package
		else if((item_ext.equalsIgnoreCase(".apk")))
		{
			result.setAction(android.content.Intent.ACTION_VIEW);
			result.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
		}
		
		//other
		else
		{
			// Unknown extensions return null instead of an empty intent, so the caller must check
			// before starting an activity.
			result = null;
		}
		return result;	
	}


	/**
	 * Puts the icon for the given file extension into the map under "pic"
	 */
	public static void ExtensionChooser(final String item_ext, HashMap<String,Object> map)
	{
		//audio
		if((item_ext.equalsIgnoreCase(".mp3")) || (item_ext.equalsIgnoreCase(".m4a")) || (item_ext.equalsIgnoreCase(".flac")))
		{
			// The icon goes under "pic" and replaces any earlier value there; .flac gets this icon
			// even though IntentChooser returns null for it.
			map.put("pic", R.drawable.music);
		}
	
		//movie
		else if((item_ext.equalsIgnoreCase(".mp4")) || (item_ext.equalsIgnoreCase(".avi")) || (item_ext.equalsIgnoreCase(".wmv")) || (item_ext.equalsIgnoreCase(".3gp")) || (item_ext.equalsIgnoreCase(".wav")) || (item_ext.equalsIgnoreCase(".mov")) || (item_ext.equalsIgnoreCase(".flv")))
		{
			// The .mov extension gets a video icon here, though IntentChooser has no case for it.
			map.put("pic", R.drawable.video);
		}
		
		//picture
		else if((item_ext.equalsIgnoreCase(".jpeg")) || (item_ext.equalsIgnoreCase(".jpg")) || (item_ext.equalsIgnoreCase(".png")) || (item_ext.equalsIgnoreCase(".gif")) || (item_ext.equalsIgnoreCase(".tiff")))
		{
			map.put("pic", R.drawable.picture);
		}
		
		//word file
		else if((item_ext.equalsIgnoreCase(".docx")) || (item_ext.equalsIgnoreCase(".doc")))
		{
			map.put("pic", R.drawable.word);
		}
		
		//power point
		else if((item_ext.equalsIgnoreCase(".pptx")) || (item_ext.equalsIgnoreCase(".ppt")))
		{
			map.put("pic", R.drawable.ppt);
		}
		
		//Execel file
		else if((item_ext.equalsIgnoreCase(".xls")) || (item_ext.equalsIgnoreCase(".xlsx")))
		{
			map.put("pic", R.drawable.excel);
		}
		
		//pdf
		else if((item_ext.equalsIgnoreCase(".pdf")))
		{
			map.put("pic", R.drawable.pdf);
		}
		
		//apk
		else if((item_ext.equalsIgnoreCase(".apk")))
		{
			map.put("pic", R.drawable.appicon);
		}
		
		//Compressed files
		else if((item_ext.equalsIgnoreCase(".rar")) || (item_ext.equalsIgnoreCase(".zip")) || (item_ext.equalsIgnoreCase(".gzip")) || (item_ext.equalsIgnoreCase(".gz")))
		{
			map.put("pic", R.drawable.zip);
		}
		
		//Web page
		else if((item_ext.equalsIgnoreCase(".htm")) || (item_ext.equalsIgnoreCase(".html")))
		{
			map.put("pic", R.drawable.html32);
		}
		
		//Plain text
		else if((item_ext.equalsIgnoreCase(".txt")))
		{
			map.put("pic", R.drawable.page);
		}
		
		//binary
		else if((item_ext.equalsIgnoreCase(".bin")))
		{
			// The .bin extension gets the doc icon.
			map.put("pic", R.drawable.doc);
		}
		else
		{
			// Any unlisted extension, the empty string included, gets the help icon, so the map
			// always holds a "pic" entry afterward.
			map.put("pic", R.drawable.help);
		}
		
	}
	
	/**
	 * Some file need builtin media player to play.
	 * Points the intent at the local streaming server, or returns null for non-media files.
	 */
	public Intent checkMediaType(Intent result, String filePath)
	{
		// The extension is taken from the last dot of the whole path, so "/music/a.song.mp3" gives
		// ".mp3".
		String item_ext = filePath;
		try
		{
			// With no dot, lastIndexOf gives -1 and substring throws
			// StringIndexOutOfBoundsException, which the catch turns into an empty extension and
			// so a null result.
			item_ext = item_ext.substring(item_ext.lastIndexOf("."), item_ext.length());
		}
		catch(IndexOutOfBoundsException e)
		{
			item_ext = "";
		}
		
		//audio
		if((item_ext.equalsIgnoreCase(".mp3")) || (item_ext.equalsIgnoreCase(".m4a")) || (item_ext.equalsIgnoreCase(".flac")))
		{
			// The path is encoded onto the loopback address; StreamProxy decodes it. The caller's
			// intent is changed in place and returned.
			result.setDataAndType(Uri.parse("http://127.0.0.1:8888/" + Uri.encode(filePath, "/")), "audio/*");
		}
	
		//video
		else if((item_ext.equalsIgnoreCase(".m4v")) || (item_ext.equalsIgnoreCase(".3gp")) || (item_ext.equalsIgnoreCase(".wmv")) || (item_ext.equalsIgnoreCase(".mp4")) || (item_ext.equalsIgnoreCase(".ogg")) 
				|| (item_ext.equalsIgnoreCase(".wav")) || (item_ext.equalsIgnoreCase(".mov")) || (item_ext.equalsIgnoreCase(".avi")))
		{
			result.setDataAndType(Uri.parse("http://127.0.0.1:8888/" + Uri.encode(filePath, "/")), "video/*");
		}
		else if((item_ext.equalsIgnoreCase(".mkv")))
		{
			result.setDataAndType(Uri.parse("http://127.0.0.1:8888/" + Uri.encode(filePath, "/")), "video/mkv");
		}
		else
		{
			// Non-media files return null, dropping the caller's intent; otherwise only its data
			// and type change and its action is kept.
			result = null;
		}
		return result;	
	}
	
	
	/**
	 * Sorts directories before files, each group by name.
	 */
	static public Comparator<File> comparator1 = new Comparator<File>(){
	    public int compare(File file1, File file2) 
	    { 
	    	int res = 0;
	    	// Two directories or two files are ordered by String.compareTo on their names, which
	    	// is case-sensitive, so "Zeta" sorts before "alpha".
	    	if( file1.isDirectory() && file2.isDirectory()) 
	    	{
	            if(file1.getName().compareTo(file2.getName()) > 0) 
	            {
	            	res = 1;
	            }
	            
	            else 
	            {
	            	res = -1; 
	            }
	    	}
	    	else if (!file1.isDirectory() && !file2.isDirectory())
	    	{
	    		if(file1.getName().compareTo(file2.getName()) > 0) 
	    		{
	    			res = 1;
	    		}
	    		
	    		else 
	    		{
	    			res = -1;
	    		}
	    	}
	    	else if(file1.isDirectory()) 
	        { 
	            // Mixed pairs put the directory first, whichever argument it is.
	            res = -1; 
	        } 
	        else 
	        { 
	            res = 1; 
	        } 
	        return res;
	    } 
	};
	
	/**
	 * Use for compare file which chunk 1, chunk 2 etcs.
	 * The chunk number follows ".mcx" and ends before the first "o".
	 */
	public static class CustomComparator implements Comparator<File>
	{
	    public int compare(File object1, File object2) 
	    {
	        int i = 0;
	        String temp1 = object1.getName();
	        String temp2 = object2.getName();
	        
	        // A name like "x.mcx12o" gives 12: the text after the first ".mcx" is cut at its first
	        // "o" and parsed, so chunks sort numerically and 10 follows 9.
	        int loc1 = temp1.indexOf(".mcx");
	        int loc2 = temp2.indexOf(".mcx");
	        
	        temp1 = temp1.substring(loc1 + 4);
	        temp2 = temp2.substring(loc2 + 4);
	        
	        int loc3 = temp1.indexOf("o");
	        int loc4 = temp2.indexOf("o");
	        
	        // If no "o" follows the marker, indexOf gives -1 and substring throws
	        // StringIndexOutOfBoundsException.
	        temp1 = temp1.substring(0, loc3);
	        temp2 = temp2.substring(0, loc4);
	            
	        // Integer.valueOf throws NumberFormatException when the extracted text is not a plain
	        // integer, such as an empty string.
	        int number1 = Integer.valueOf(temp1);
	        int number2 = Integer.valueOf(temp2);
	        
	        if (number1 > number2)
	        {
	        	i = 1;
	        }
	        else if (number1 < number2)
	        {
	        	i = -1;
	        }
	        else
	        {
	        	i = 0;
	        }
	        return i;
	    }
	}
	/**
	 * Use for compare file which chunk 1, chunk 2 etcs.
	 * The chunk number is everything after ".split".
	 * 
	 * @see CustomComparator
	 *
	 */
	public static class CustomComparator2 implements Comparator<File>
	{
	    public int compare(File object1, File object2) 
	    {
	        int i = 0;
	        String temp1 = object1.getName();
	        String temp2 = object2.getName();
	        
	        int loc1 = temp1.indexOf(".split");
	        int loc2 = temp2.indexOf(".split");
	        
	        // Everything after the first ".split" must be the number, so "data.split7" gives 7
	        // while "data.split7.enc" fails to parse.
	        temp1 = temp1.substring(loc1 + 6);
	        temp2 = temp2.substring(loc2 + 6);
	    
	        
	        // Parsing as int makes "split10" sort after "split9", which comparing the raw names
	        // would not.
	        int number1 = Integer.valueOf(temp1);
	        int number2 = Integer.valueOf(temp2);
	        
	        if (number1 > number2)
	        {
	        	i = 1;
	        }
	        else if (number1 < number2)
	        {
	        	i = -1;
	        }
	        else
	        {
	        	i = 0;
	        }
	        return i;
	    }
	}
	
	/**
	 * Compares encrypted chunks by the number between ".split" and ".enc".
	 */
	public static class CustomComparator3 implements Comparator<File>
	{
	    public int compare(File object1, File object2) 
	    {
	        int i = 0;
	        String temp1 = object1.getName();
	        String temp2 = object2.getName();
	        
	        int loc1 = temp1.indexOf(".split");
	        int loc2 = temp2.indexOf(".split");
	        
	        // For "data.split3.enc" the text after ".split" is "3.enc".
	        temp1 = temp1.substring(loc1 + 6);
	        temp2 = temp2.substring(loc2 + 6);
	        
	        int loc3 = temp1.indexOf(".enc");
	        int loc4 = temp2.indexOf(".enc");
	        
	        // Cutting at the first ".enc" leaves "3"; a name without ".enc" makes indexOf give -1
	        // and substring throw.
	        temp1 = temp1.substring(0, loc3);
	        temp2 = temp2.substring(0, loc4);
	    
	        
	        int number1 = Integer.valueOf(temp1);
	        int number2 = Integer.valueOf(temp2);
	        
	        if (number1 > number2)
	        {
	        	i = 1;
	        }
	        else if (number1 < number2)
	        {
	        	i = -1;
	        }
	        else
	        {
	        	i = 0;
	        }
	        return i;
	    }
	}
	

	/**
	 * Compare the size of remote file by the returned values are 1 , -1 and 0, to refer that object 1 has larger then, less then and equal to object 2.
	 *
	 */
	public static class CustomComparatorSize implements Comparator<HashMap<String,Object>>
	{
	    public int compare(HashMap<String,Object> object1, HashMap<String,Object> object2) 
	    {
	    	int i = 0;
	    	// The "size" entry must be a Long; a missing entry makes unboxing throw
	    	// NullPointerException and another type throws ClassCastException.
	    	long size1 = (Long) object1.get("size");
	    	long size2 = (Long) object2.get("size");
	        // Comparing with > and < keeps large sizes correct where subtracting and narrowing to
	        // int could overflow.
	        if (size1 > size2)
	        {
	        	i = 1;
	        }
	        else if (size1 < size2)
	        {
	        	i = -1;
	        }
	        else
	        {
	        	i = 0;
	        }
			return i;
	    }
	}
	
	/**
	 * Treats all remote files as equal.
	 *
	 */
	public static class CustomComparatorDate implements Comparator<HashMap<String,Object>>
	{
	    public int compare(HashMap<String,Object> object1, HashMap<String,Object> object2) 
	    {
	        // Every pair compares equal, so a stable sort such as Collections.sort leaves the list
	        // in its existing order.
	        return 0;
	    }
	}
	
	/**
	 * Compare remote files by the name of their cloud.
	 *
	 */
	public static class CustomComparatorCloud implements Comparator<HashMap<String,Object>>
	{
	    public int compare(HashMap<String,Object> object1, HashMap<String,Object> object2) 
	    {
	    	// Each map needs a String under "cloud"; a null first value throws
	    	// NullPointerException and the case-sensitive compareTo puts uppercase names first.
	    	String cloud1 = (String) object1.get("cloud");
	    	String cloud2 = (String) object2.get("cloud");
			return cloud1.compareTo(cloud2);
	    }
	}
	

	/**
	 * Compare remote files by their mode.
	 *
	 */
	public static class CustomComparatorMode implements Comparator<HashMap<String,Object>>
	{
	    public int compare(HashMap<String,Object> object1, HashMap<String,Object> object2) 
	    {
	    	// Same rules as the cloud comparison, applied to the "mode" entry.
	    	String mode1 = (String) object1.get("mode");
	    	String mode2 = (String) object2.get("mode");
			return mode1.compareTo(mode2);
	    }
	}
	
	/**
	 * Compare remote files by their type.
	 *
	 */
	public static class CustomComparatorType implements Comparator<HashMap<String,Object>>
	{
	    public int compare(HashMap<String,Object> object1, HashMap<String,Object> object2) 
	    {
	    	String type1 = (String) object1.get("type");
	    	// The "type" entries must be non-null Strings and are compared case-sensitively.
	    	String type2 = (String) object2.get("type");
			return type1.compareTo(type2);
	    }
	}

	/**
	 * Compare remote files by their name.
	 *
	 */
	public static class CustomComparatorName implements Comparator<HashMap<String,Object>>
	{
	    public int compare(HashMap<String,Object> object1, HashMap<String,Object> object2) 
	    {
	    	String name1 = (String) object1.get("name");
	    	// Names compare by String.compareTo, so "Report" sorts before "notes"; a missing name
	    	// throws NullPointerException.
	    	String name2 = (String) object2.get("name");
			return name1.compareTo(name2);
	    }
	}
	
	/**
	 * File chunks are compare using this class.
	 * Compares zipped chunks by the number between ".split" and ".zip", 
	 * returning 1, -1 or 0.
	 *
	 */
	public static class CustomComparator5 implements Comparator<File>
	{
	    public int compare(File object1, File object2) 
	    {
	        int i = 0;
	        String temp1 = object1.getName();
	        String temp2 = object2.getName();
	        
	        int loc0 = temp1.indexOf(".zip");
	        int loc01 = temp2.indexOf(".zip");
	        
	        // The name is cut at its first ".zip" before ".split" is looked up, so
	        // "data.split12.zip" becomes "data.split12" and then "12".
	        temp1 = temp1.substring(0, loc0);
	        temp2 = temp2.substring(0, loc01);	    
	        
	        int loc1 = temp1.indexOf(".split");
	        int loc2 = temp2.indexOf(".split");
	        
	        temp1 = temp1.substring(loc1 + 6);
	        temp2 = temp2.substring(loc2 + 6);
	        
	        
	        // The text left must be a plain integer, or Integer.valueOf throws
	        // NumberFormatException.
	        int number1 = Integer.valueOf(temp1);
	        int number2 = Integer.valueOf(temp2);
	        
	        if (number1 > number2)
	        {
	        	i = 1;
	        }
	        else if (number1 < number2)
	        {
	        	i = -1;
	        }
	        else
	        {
	        	i = 0;
	        }
	        return i;
	    }
	}
}
