/*
 * Stand-in for the Drive API v2 service (stubs/, see README): a Drive account kept in the folder
 * "gdrive" of the stand-in store, built on the real Google client library's JsonHttpClient. Ids are
 * paths under the root "root". Each request runs the app's JsonHttpRequestInitializer and needs a
 * token that GoogleAuthUtil issued. Download URLs point at a small HTTP server on 127.0.0.1 that
 * this class starts and that checks the same token in the Authorization header.
 */
package com.google.api.services.drive;

import cloud.stubs.Store;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.HttpMethod;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.json.JsonHttpClient;
import com.google.api.client.http.json.JsonHttpRequestInitializer;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.model.FileList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class Drive extends JsonHttpClient {
	private static final String FOLDER = "application/vnd.google-apps.folder";
	private static ServerSocket server;

	Drive(HttpTransport transport, JsonHttpRequestInitializer jsonInitializer, HttpRequestInitializer initializer,
			JsonFactory jsonFactory) {
		super(transport, jsonInitializer, initializer, jsonFactory, baseUrl(), "drive");
	}

	public static class Builder {
		private final HttpTransport transport;
		private final JsonFactory jsonFactory;
		private final HttpRequestInitializer initializer;
		private JsonHttpRequestInitializer jsonInitializer;

		public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
			this.transport = transport;
			this.jsonFactory = jsonFactory;
			this.initializer = initializer;
		}

		public Builder setJsonHttpRequestInitializer(JsonHttpRequestInitializer jsonInitializer) {
			this.jsonInitializer = jsonInitializer;
			return this;
		}

		public Drive build() {
			return new Drive(transport, jsonInitializer, initializer, jsonFactory);
		}
	}

	public About about() {
		return new About();
	}

	public Files files() {
		return new Files();
	}

	public class About {
		public Get get() {
			return new Get();
		}

		public class Get extends DriveRequest {
			Get() {
				super(Drive.this, HttpMethod.GET, "about", null);
			}

			public com.google.api.services.drive.model.About execute() throws IOException {
				String account = authorise(this);
				return new com.google.api.services.drive.model.About(account, Store.PLAN_BYTES, Store.used(root()));
			}
		}
	}

	public class Files {
		public List list() throws IOException {
			return new List();
		}

		public Get get(String fileId) {
			return new Get(fileId);
		}

		public Insert insert(com.google.api.services.drive.model.File body, AbstractInputStreamContent content) {
			return new Insert(body, content);
		}

		public Delete delete(String fileId) {
			return new Delete(fileId);
		}

		public class List extends DriveRequest {
			private Integer maxResults;
			private String q;
			private String pageToken;

			List() {
				super(Drive.this, HttpMethod.GET, "files", null);
			}

			public List setMaxResults(Integer maxResults) {
				this.maxResults = maxResults;
				return this;
			}

			/** Understands "'<id>' in parents"; trashed files do not exist here. */
			public List setQ(String q) {
				this.q = q;
				return this;
			}

			public List setPageToken(String pageToken) {
				this.pageToken = pageToken;
				return this;
			}

			public String getPageToken() {
				return pageToken;
			}

			/**
			 * nextPageToken is the index of the next child as a string. For example, maxResults 2
			 * over 5 children gives "2", then "4", then no token. The Drive API's tokens are
			 * opaque.
			 */
			public FileList execute() throws IOException {
				authorise(this);
				int start = q.indexOf('\'');
				File dir = existing(q.substring(start + 1, q.indexOf('\'', start + 1)));
				File[] children = Store.children(dir);
				int from = pageToken == null ? 0 : Integer.parseInt(pageToken);
				int to = maxResults == null ? children.length : Math.min(children.length, from + maxResults);
				java.util.List<com.google.api.services.drive.model.File> items = new ArrayList<com.google.api.services.drive.model.File>();
				for (int i = from; i < to; i++) {
					items.add(model(children[i]));
				}
				return new FileList(items, to < children.length ? String.valueOf(to) : null);
			}
		}

		public class Get extends DriveRequest {
			private final String fileId;

			Get(String fileId) {
				super(Drive.this, HttpMethod.GET, "files/{fileId}", null);
				this.fileId = fileId;
			}

			public com.google.api.services.drive.model.File execute() throws IOException {
				authorise(this);
				return model(existing(fileId));
			}
		}

		public class Insert extends DriveRequest {
			private final com.google.api.services.drive.model.File body;
			private final AbstractInputStreamContent content;
			private final MediaHttpUploader uploader;

			Insert(com.google.api.services.drive.model.File body, AbstractInputStreamContent content) {
				super(Drive.this, HttpMethod.POST, "files", body);
				this.body = body;
				this.content = content;
				uploader = new MediaHttpUploader(content, getRequestFactory().getTransport(),
						getRequestFactory().getInitializer());
			}

			/**
			 * execute() copies the content itself and never runs this uploader. A progress
			 * listener set on it therefore gets no calls here, unlike the Drive client, which
			 * uploads through it.
			 */
			public MediaHttpUploader getMediaHttpUploader() {
				return uploader;
			}

			/** Stores the content in the root under the body's title. */
			public com.google.api.services.drive.model.File execute() throws IOException {
				authorise(this);
				File target = new File(root(), body.getTitle());
				try (InputStream in = content.getInputStream(); OutputStream out = new FileOutputStream(target)) {
					Store.copy(in, out, null);
				}
				// The quota is checked only after the file is written, and the file is then
				// removed; Drive refuses an over-quota upload with 403 before storing anything.
				if (Store.used(root()) > Store.PLAN_BYTES) {
					target.delete();
					throw new IOException("403 Forbidden: quota exceeded");
				}
				return model(target);
			}
		}

		public class Delete extends DriveRequest {
			private final String fileId;

			Delete(String fileId) {
				super(Drive.this, HttpMethod.DELETE, "files/{fileId}", null);
				this.fileId = fileId;
			}

			public Void execute() throws IOException {
				authorise(this);
				Store.delete(existing(fileId));
				return null;
			}
		}
	}

	/** Records a token for the account and returns it; GoogleAuthUtil hands it to the app. */
	public static synchronized String issueToken(String account) throws IOException {
		String token = Store.newToken();
		java.util.List<String> tokens = Store.lines(tokenFile());
		tokens.add(token + " " + account);
		Store.writeLines(tokenFile(), tokens);
		return token;
	}

	public static synchronized void revokeToken(String token) {
		java.util.List<String> tokens = Store.lines(tokenFile());
		tokens.removeIf(line -> line.startsWith(token + " "));
		try {
			Store.writeLines(tokenFile(), tokens);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private String authorise(DriveRequest request) throws IOException {
		initialize(request);
		String account = account((String) request.get("oauth_token"));
		if (account == null) {
			throw new IOException("401 Unauthorized: invalid credentials");
		}
		return account;
	}

	private static synchronized String account(String token) {
		for (String line : Store.lines(tokenFile())) {
			if (token != null && line.startsWith(token + " ")) {
				return line.substring(token.length() + 1);
			}
		}
		return null;
	}

	private static File tokenFile() {
		return new File(root(), ".tokens");
	}

	private static File root() {
		return Store.service("gdrive");
	}

	private static String id(File f) {
		String path = Store.relative(root(), f);
		return path.equals("/") ? "root" : path.substring(1);
	}

	private static File existing(String id) throws IOException {
		File f = id.equals("root") ? root() : new File(root(), id);
		if (id.contains("..") || !f.exists()) {
			throw new IOException("404 Not Found: file " + id);
		}
		return f;
	}

	private static com.google.api.services.drive.model.File model(File f) throws IOException {
		com.google.api.services.drive.model.File file = new com.google.api.services.drive.model.File()
				.setId(id(f)).setTitle(f.getName());
		if (f.isDirectory()) {
			return file.setMimeType(FOLDER);
		}
		// Only id, title, MIME type, size and download URL are filled in here; the other Drive
		// file fields stay unset.
		String type = java.net.URLConnection.guessContentTypeFromName(f.getName());
		return file.setMimeType(type == null ? "application/octet-stream" : type).setFileSize(f.length())
				.setDownloadUrl(baseUrl() + "download/" + URLEncoder.encode(id(f), "UTF-8"));
	}

	/** Starts the download server on first use. */
	private static synchronized String baseUrl() {
		if (server == null) {
			try {
				server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			Thread thread = new Thread(Drive::serve, "drive-stand-in");
			thread.setDaemon(true);
			thread.start();
		}
		return "http://127.0.0.1:" + server.getLocalPort() + "/drive/v2/";
	}

	private static void serve() {
		while (true) {
			try (Socket socket = server.accept()) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				String request = reader.readLine();
				String token = null;
				for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
					if (line.toLowerCase().startsWith("authorization: bearer ")) {
						token = line.substring("authorization: bearer ".length()).trim();
					}
				}
				String account = account(token);
				OutputStream out = socket.getOutputStream();
				String path = request == null ? "" : request.split(" ")[1];
				String prefix = "/drive/v2/download/";
				File f = null;
				if (account != null && path.startsWith(prefix)) {
					try {
						f = existing(URLDecoder.decode(path.substring(prefix.length()), "UTF-8"));
					} catch (IOException e) {
						f = null;
					}
				}
				if (f == null || !f.isFile()) {
					String status = account == null ? "401 Unauthorized" : "404 Not Found";
					out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
							.getBytes(StandardCharsets.US_ASCII));
				} else {
					out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: "
							+ f.length() + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
					try (InputStream in = new FileInputStream(f)) {
						Store.copy(in, out, null);
					}
				}
				out.flush();
			} catch (IOException e) {
				if (server.isClosed()) {
					return;
				}
			}
		}
	}
}
