/*
 * Stand-in for the Dropbox SDK's DropboxAPI (stubs/, see README): a Dropbox account kept in the
 * folder "dropbox" of the stand-in store. Every call on an unlinked session throws
 * DropboxUnlinkedException; a missing path answers 404 and an upload past the plan 507. Each upload
 * keeps the earlier content as a revision, which revisions() lists and restore() brings back.
 */
package com.dropbox.client2;

import cloud.stubs.Store;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DropboxAPI<S extends Session> {
	private final S session;

	public DropboxAPI(S session) {
		this.session = session;
	}

	public S getSession() {
		return session;
	}

	public static class Account {
		public String displayName;
		public long uid;
		public String country;
		public long quota;
		public long quotaNormal;
		public long quotaShared;
		public String referralLink;

		@Override
		public String toString() {
			return "Account(" + displayName + ", uid " + uid + ", " + quotaNormal + "/" + quota + " bytes)";
		}
	}

	public static class Entry {
		public boolean isDir;
		public long bytes;
		public String path;
		public String modified;
		public String rev;
		public boolean isDeleted;
		public List<Entry> contents;

		public String fileName() {
			return path.substring(path.lastIndexOf('/') + 1);
		}
	}

	public class UploadRequest {
		private final String path;
		private final InputStream in;
		private final long length;
		private final ProgressListener listener;

		UploadRequest(String path, InputStream in, long length, ProgressListener listener) {
			this.path = path;
			this.in = in;
			this.length = length;
			this.listener = listener;
		}

		public Entry upload() throws DropboxException {
			File target = file(path);
			if (Store.used(root()) - (target.isFile() ? target.length() : 0) + length > Store.PLAN_BYTES) {
				throw new DropboxServerException(DropboxServerException._507_INSUFFICIENT_STORAGE, "Over quota");
			}
			target.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(target)) {
				// Every progress step from the copy is passed on, and progressInterval() is never
				// consulted here; the Dropbox SDK uses that interval to space out its calls.
				Store.copy(in, out, done -> listener.onProgress(done, length));
				in.close();
			} catch (IOException e) {
				throw new DropboxIOException(e.getMessage());
			}
			keepRevision(target);
			return entry(target, false);
		}
	}

	/**
	 * Fixed or derived values are returned in this stub: a set display name, a uid from the
	 * session's hash code, no referral link and no shared quota. The Dropbox SDK reports the
	 * server's account data.
	 */
	public Account accountInfo() throws DropboxException {
		linked();
		Account account = new Account();
		account.displayName = "Dropbox user";
		account.uid = Math.abs(session.hashCode());
		account.country = Locale.getDefault().getCountry();
		account.quota = Store.PLAN_BYTES;
		account.quotaNormal = Store.used(root());
		account.quotaShared = 0;
		account.referralLink = "";
		return account;
	}

	/**
	 * hash and rev are ignored in this stub, so an unchanged folder never gives 304 and the latest
	 * state is always returned. A listing longer than fileLimit is cut to fileLimit, where the
	 * Dropbox API answers 406.
	 */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
			throws DropboxException {
		File f = existing(path);
		Entry entry = entry(f, list);
		if (entry.contents != null && fileLimit > 0 && entry.contents.size() > fileLimit) {
			entry.contents = entry.contents.subList(0, fileLimit);
		}
		return entry;
	}

	/**
	 * rev is ignored in this stub: the current content is always sent, not the named revision.
	 */
	public Entry getFile(String path, String rev, OutputStream os, ProgressListener listener)
			throws DropboxException {
		File f = existing(path);
		long total = f.length();
		try (InputStream in = new FileInputStream(f)) {
			Store.copy(in, os, done -> {
				if (listener != null) {
					listener.onProgress(done, total);
				}
			});
			os.close();
		} catch (IOException e) {
			throw new DropboxIOException(e.getMessage());
		}
		return entry(f, false);
	}

	public UploadRequest putFileOverwriteRequest(String path, InputStream is, long length,
			ProgressListener listener) throws DropboxException {
		linked();
		return new UploadRequest(path.startsWith("/") ? path : "/" + path, is, length, listener);
	}

	public void delete(String path) throws DropboxException {
		Store.delete(existing(path));
	}

	/**
	 * includeDeleted is ignored here, since deleted files are removed from the store.
	 */
	public List<Entry> search(String path, String query, int fileLimit, boolean includeDeleted)
			throws DropboxException {
		List<Entry> found = new ArrayList<Entry>();
		search(existing(path), query.toLowerCase(Locale.ROOT), found);
		return fileLimit > 0 && found.size() > fileLimit ? found.subList(0, fileLimit) : found;
	}

	private void search(File dir, String query, List<Entry> found) {
		for (File f : Store.children(dir)) {
			if (f.getName().toLowerCase(Locale.ROOT).contains(query)) {
				found.add(entry(f, false));
			}
			if (f.isDirectory()) {
				search(f, query, found);
			}
		}
	}

	/** The kept revisions of path, newest first. */
	public List<Entry> revisions(String path, int limit) throws DropboxException {
		File target = existing(path);
		File[] kept = Store.children(revisionDir(target));
		List<Entry> revisions = new ArrayList<Entry>();
		for (int i = kept.length - 1; i >= 0 && revisions.size() < limit; i--) {
			Entry entry = entry(target, false);
			entry.rev = kept[i].getName();
			entry.bytes = kept[i].length();
			revisions.add(entry);
		}
		return revisions;
	}

	public Entry restore(String path, String rev) throws DropboxException {
		File target = file(path);
		File kept = new File(revisionDir(target), String.valueOf(rev));
		if (!kept.isFile()) {
			throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "No revision " + rev);
		}
		try (InputStream in = new FileInputStream(kept); OutputStream out = new FileOutputStream(target)) {
			Store.copy(in, out, null);
		} catch (IOException e) {
			throw new DropboxIOException(e.getMessage());
		}
		keepRevision(target);
		return entry(target, false);
	}

	private static File root() {
		return Store.service("dropbox");
	}

	private void linked() throws DropboxUnlinkedException {
		if (!session.isLinked()) {
			throw new DropboxUnlinkedException("Session is not linked");
		}
	}

	private File file(String path) throws DropboxException {
		linked();
		return new File(root(), path);
	}

	private File existing(String path) throws DropboxException {
		File f = file(path);
		if (!f.exists()) {
			throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Path not found: " + path);
		}
		return f;
	}

	private static File revisionDir(File target) {
		return new File(new File(root(), ".revs"), Store.relative(root(), target).replace('/', '_'));
	}

	private static String revision(File f) {
		return Long.toHexString(f.lastModified()) + Long.toHexString(f.length());
	}

	private static void keepRevision(File target) throws DropboxIOException {
		File dir = revisionDir(target);
		dir.mkdirs();
		File kept = new File(dir, String.format("%08d", Store.children(dir).length));
		try (InputStream in = new FileInputStream(target); OutputStream out = new FileOutputStream(kept)) {
			Store.copy(in, out, null);
		} catch (IOException e) {
			throw new DropboxIOException(e.getMessage());
		}
	}

	private static Entry entry(File f, boolean list) {
		Entry entry = new Entry();
		entry.isDir = f.isDirectory();
		entry.bytes = f.isDirectory() ? 0 : f.length();
		String path = Store.relative(root(), f);
		entry.path = path;
		entry.modified = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZ", Locale.US)
				.format(new Date(f.lastModified()));
		entry.rev = revision(f);
		if (entry.isDir && list) {
			entry.contents = new ArrayList<Entry>();
			for (File child : Store.children(f)) {
				entry.contents.add(entry(child, false));
			}
		}
		return entry;
	}
}
