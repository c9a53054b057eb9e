/*
 * Stand-in for the Box SDK's Box (stubs/, see README): a Box account kept in the folder "box" of the
 * stand-in store. Ids follow from the paths, so they stay the same across restarts; the root folder
 * is 0. Tokens are the ones BoxAuthentication issued; any other token answers "not_logged_in".
 * Listeners are called on the main looper, as the SDK does.
 */
package com.box.androidlib;

import android.os.Handler;

import cloud.stubs.Store;

import com.box.androidlib.DAO.BoxFile;
import com.box.androidlib.DAO.BoxFolder;
import com.box.androidlib.DAO.User;
import com.box.androidlib.ResponseListeners.DeleteListener;
import com.box.androidlib.ResponseListeners.FileDownloadListener;
import com.box.androidlib.ResponseListeners.FileUploadListener;
import com.box.androidlib.ResponseListeners.GetAccountInfoListener;
import com.box.androidlib.ResponseListeners.GetAccountTreeListener;
import com.box.androidlib.ResponseListeners.LogoutListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Box {
	private Box() {
	}

	/**
	 * The API key is ignored and each call gives a new instance; all instances work on the same
	 * local folder, where the SDK sends its requests, with the key, to Box's servers.
	 */
	public static Box getInstance(String apiKey) {
		return new Box();
	}

	/**
	 * params is ignored: the listing is always the folder's direct children, files included,
	 * whatever flags are passed, where the SDK forwards them to Box.
	 */
	public void getAccountTree(String authToken, long folderId, String[] params, final GetAccountTreeListener listener) {
		if (!loggedIn(authToken)) {
			Store.onMain(() -> listener.onComplete(null, "not_logged_in"));
			return;
		}
		File dir = find(root(), folderId);
		final BoxFolder folder = dir != null && dir.isDirectory() ? folder(dir) : null;
		if (folder != null) {
			for (File f : Store.children(dir)) {
				if (f.isDirectory()) {
					folder.add(folder(f));
				} else {
					folder.add(new BoxFile(id(f), f.getName(), f.length(), f.lastModified() / 1000, folder));
				}
			}
		}
		Store.onMain(() -> listener.onComplete(folder, folder != null ? "listing_ok" : "e_folder_id"));
	}

	public void upload(String authToken, String action, InputStream in, String filename, long destinationId,
			final FileUploadListener listener) {
		if (!loggedIn(authToken)) {
			Store.onMain(() -> listener.onComplete(null, "not_logged_in"));
			return;
		}
		File dir = find(root(), destinationId);
		if (dir == null || !dir.isDirectory()) {
			Store.onMain(() -> listener.onComplete(null, "e_folder_id"));
			return;
		}
		if (in == null) {
			Store.onMain(() -> listener.onFileNotFoundException(new FileNotFoundException(filename)));
			return;
		}
		File target = new File(dir, filename);
		try (OutputStream out = new FileOutputStream(target)) {
			final long size = Store.copy(in, out, null);
			in.close();
			if (Store.used(root()) > Store.PLAN_BYTES) {
				target.delete();
				Store.onMain(() -> listener.onComplete(null, "not_enough_free_space"));
				return;
			}
			final BoxFile file = new BoxFile(id(target), filename, size, target.lastModified() / 1000, folder(dir));
			Store.onMain(() -> {
				listener.onProgress(size);
				listener.onComplete(file, "upload_ok");
			});
		} catch (final IOException e) {
			Store.onMain(() -> listener.onIOException(e));
		}
	}

	public void download(String authToken, long fileId, File destinationFile, Handler progressHandler,
			final FileDownloadListener listener) {
		if (!loggedIn(authToken)) {
			Store.onMain(() -> listener.onComplete("not_logged_in"));
			return;
		}
		File source = find(root(), fileId);
		if (source == null || !source.isFile()) {
			Store.onMain(() -> listener.onComplete("e_file_id"));
			return;
		}
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destinationFile)) {
			final long size = Store.copy(in, out, null);
			Store.onMain(() -> {
				listener.onProgress(size);
				listener.onComplete("download_ok");
			});
		} catch (final IOException e) {
			Store.onMain(() -> listener.onIOException(e));
		}
	}

	public void delete(String authToken, String type, long targetId, final DeleteListener listener) {
		File target = loggedIn(authToken) && targetId != 0 ? find(root(), targetId) : null;
		if (target != null) {
			Store.delete(target);
		}
		Store.onMain(() -> listener.onComplete(target != null ? "s_delete_node" : "e_delete_node"));
	}

	public void getAccountInfo(String authToken, final GetAccountInfoListener listener) {
		if (!loggedIn(authToken)) {
			Store.onMain(() -> listener.onComplete(null, "not_logged_in"));
			return;
		}
		final User user = new User("box-user@localhost", Math.abs(authToken.hashCode()), Store.PLAN_BYTES,
				Store.used(root()), root().lastModified() / 1000);
		Store.onMain(() -> listener.onComplete(user, "get_account_info_ok"));
	}

	public void logout(String authToken, final LogoutListener listener) {
		boolean known = loggedIn(authToken);
		if (known) {
			List<String> tokens = Store.lines(tokenFile());
			tokens.remove(authToken);
			try {
				Store.writeLines(tokenFile(), tokens);
			} catch (final IOException e) {
				Store.onMain(() -> listener.onIOException(e));
				return;
			}
		}
		Store.onMain(() -> listener.onComplete(known ? "logout_ok" : "not_logged_in"));
	}

	/** Records a token that BoxAuthentication issued. */
	public static String issueToken() throws IOException {
		String token = Store.newToken();
		List<String> tokens = Store.lines(tokenFile());
		tokens.add(token);
		Store.writeLines(tokenFile(), tokens);
		return token;
	}

	private static File root() {
		return Store.service("box");
	}

	private static File tokenFile() {
		return new File(root(), ".tokens");
	}

	private static boolean loggedIn(String authToken) {
		return authToken != null && Store.lines(tokenFile()).contains(authToken);
	}

	private static long id(File f) {
		String path = Store.relative(root(), f);
		return path.equals("/") ? 0 : (path.hashCode() & 0x7fffffffL) + 1;
	}

	private static File find(File dir, long id) {
		if (id(dir) == id) {
			return dir;
		}
		for (File f : Store.children(dir)) {
			File found = f.isDirectory() ? find(f, id) : (id(f) == id ? f : null);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static BoxFolder folder(File dir) {
		String path = Store.relative(root(), dir);
		return new BoxFolder(id(dir), dir.getName(), path.endsWith("/") ? path : path + "/", Store.used(dir),
				dir.lastModified() / 1000);
	}
}
