/*
 * Stand-in for the Live SDK's LiveConnectClient (stubs/, see README): a SkyDrive account kept in
 * the folder "skydrive" of the stand-in store. The root folder is "me/skydrive"; other ids are
 * "<type>.<path>". Requests of a session that has signed out, and unknown ids, answer
 * {"error":{"code","message"}}. Listeners are called on the main looper.
 */
package com.microsoft.live;

import cloud.stubs.Store;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveConnectClient {
	private static final String ROOT = "me/skydrive";
	private final LiveConnectSession session;

	public LiveConnectClient(LiveConnectSession session) {
		this.session = session;
	}

	public LiveOperation getAsync(final String path, final LiveOperationListener listener) {
		JSONObject result;
		// The lookup runs at once on the calling thread and only the listener call is posted; the
		// real client does the request in the background.
		try {
			result = get(path);
		} catch (JSONException e) {
			result = error("request_failed", e.getMessage());
		}
		final LiveOperation operation = new LiveOperation(path, result);
		Store.onMain(() -> listener.onComplete(operation));
		return operation;
	}

	public LiveOperation deleteAsync(final String path, final LiveOperationListener listener) {
		File f = signedIn() ? file(path) : null;
		if (f != null && f != root()) {
			Store.delete(f);
		}
		final LiveOperation operation = new LiveOperation(path,
				f != null && f != root() ? new JSONObject() : error("resource_not_found", path));
		Store.onMain(() -> listener.onComplete(operation));
		return operation;
	}

	public LiveDownloadOperation downloadAsync(String path, File file, final LiveDownloadOperationListener listener) {
		final LiveDownloadOperation operation = new LiveDownloadOperation(path);
		File source = signedIn() && path.endsWith("/content") ? file(path.substring(0, path.length() - 8)) : null;
		if (source == null || !source.isFile()) {
			Store.onMain(() -> listener.onDownloadFailed(new LiveOperationException("resource_not_found: " + path),
					operation));
			return operation;
		}
		final int total = (int) source.length();
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(file)) {
			Store.copy(in, out, null);
			Store.onMain(() -> {
				// There is one progress call, already at 0 bytes left, after the whole copy; the
				// real client reports progress as bytes arrive.
				listener.onDownloadProgress(total, 0, operation);
				listener.onDownloadCompleted(operation);
			});
		} catch (final IOException e) {
			Store.onMain(() -> listener.onDownloadFailed(new LiveOperationException(e.getMessage()), operation));
		}
		return operation;
	}

	public LiveOperation uploadAsync(String path, String filename, File file, OverwriteOption overwrite,
			final LiveUploadOperationListener listener, Object userState) {
		File dir = signedIn() ? file(path) : null;
		final LiveOperation failed = new LiveOperation(path, null);
		if (dir == null || !dir.isDirectory()) {
			Store.onMain(() -> listener.onUploadFailed(new LiveOperationException("resource_not_found: " + path), failed));
			return failed;
		}
		File target = new File(dir, filename);
		if (target.exists() && overwrite != OverwriteOption.Overwrite) {
			Store.onMain(() -> listener.onUploadFailed(new LiveOperationException("resource_already_exists"), failed));
			return failed;
		}
		final int total = (int) file.length();
		try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
			Store.copy(in, out, null);
		} catch (final IOException e) {
			Store.onMain(() -> listener.onUploadFailed(new LiveOperationException(e.getMessage()), failed));
			return failed;
		}
		if (Store.used(root()) > Store.PLAN_BYTES) {
			target.delete();
			Store.onMain(() -> listener.onUploadFailed(new LiveOperationException("quota_limit_exceeded"), failed));
			return failed;
		}
		final LiveOperation operation;
		try {
			operation = new LiveOperation(path, item(target));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Store.onMain(() -> {
			// There is one progress call, already at 0 bytes left, after the file is written and
			// the quota checked; the real client reports progress as bytes go out.
			listener.onUploadProgress(total, 0, operation);
			listener.onUploadCompleted(operation);
		});
		return operation;
	}

	private JSONObject get(String path) throws JSONException {
		if (!signedIn()) {
			return error("request_token_invalid", "The session has signed out.");
		}
		if (path.equals("me")) {
			// The id is the first 16 characters of the access token, unlike the real service,
			// which returns the account's own id.
			return new JSONObject().put("id", session.getAccessToken().substring(0, 16)).put("name", "SkyDrive user")
					.put("first_name", "SkyDrive").put("last_name", "user");
		}
		if (path.equals(ROOT + "/quota")) {
			long used = Store.used(root());
			return new JSONObject().put("quota", Store.PLAN_BYTES).put("available", Store.PLAN_BYTES - used);
		}
		File dir = path.endsWith("/files") ? file(path.substring(0, path.length() - 6)) : null;
		if (dir == null || !dir.isDirectory()) {
			return error("resource_not_found", "No folder " + path);
		}
		JSONArray data = new JSONArray();
		for (File f : Store.children(dir)) {
			data.put(item(f));
		}
		return new JSONObject().put("data", data);
	}

	private boolean signedIn() {
		return session != null && session.getAccessToken().equals(LiveAuthClient.token());
	}

	private static File root() {
		return Store.service("skydrive");
	}

	private static String type(File f) {
		if (f.isDirectory()) {
			return "folder";
		}
		String name = f.getName().toLowerCase(Locale.ROOT);
		String ext = name.substring(name.lastIndexOf('.') + 1);
		if (ext.matches("mp3|m4a|wma|flac")) {
			return "audio";
		}
		if (ext.matches("jpg|jpeg|png|gif|tiff")) {
			return "photo";
		}
		if (ext.matches("mp4|avi|wmv|3gp|mkv|mov")) {
			return "video";
		}
		return "file";
	}

	private static JSONObject item(File f) throws JSONException {
		// Only id, name, type and size are given; real items carry more fields, such as parent_id
		// and upload_location.
		return new JSONObject().put("id", type(f) + "." + Store.relative(root(), f).substring(1))
				.put("name", f.getName()).put("type", type(f))
				.put("size", f.isDirectory() ? Store.used(f) : f.length());
	}

	/** The file of an id, or null when there is none. */
	private static File file(String id) {
		if (id.equals(ROOT)) {
			return root();
		}
		int dot = id.indexOf('.');
		File f = new File(root(), id.substring(dot + 1));
		return dot > 0 && !id.contains("..") && f.exists() && type(f).equals(id.substring(0, dot)) ? f : null;
	}

	private static JSONObject error(String code, String message) {
		try {
			return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
