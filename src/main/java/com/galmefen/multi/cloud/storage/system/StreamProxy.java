/*
 * A StreamProxy is built with the byte count it will advertise, which binds a socket on a fixed
 * loopback port. start() runs the accept loop in run() on its own thread. Each connection is read
 * there by StreamToMediaPlayerTask.processRequest, and the body is then sent by that task in the
 * background. The requested path is resolved under Constants.LocalPath, and a Range start offset
 * gives a 206 reply. The isRunning flag is shared by the accept loop and every send loop, so
 * stop() ends both.
 */
package com.galmefen.multi.cloud.storage.system;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Thread running a local HTTP server on the loopback address which streams
 * a local file to the media player.
 */
public class StreamProxy implements Runnable {

	/**
	 * Fixed port: if another proxy already holds it, the constructor logs an IOException and
	 * leaves socket null, and start() then throws.
	 */
	private static final int SERVER_PORT = 8888;
	private volatile boolean isRunning; // cleared by stop() on another thread
	public ServerSocket socket;
	private Thread thread;
	/**
	 * Overwritten on each accept and handed to a new task, which keeps its own reference.
	 */
	Socket client = null;
	private String TAG = "StreamProxy";
	private int port;

	/**
	 * Byte count the caller supplies; it sets Content-Length and Content-Range and limits how much
	 * is sent, whatever the file's size on disk.
	 */
	long fileSize;

	public StreamProxy(long filesize) {
		this.fileSize = filesize;
		try {
			InetAddress serverAddress = InetAddress
					.getByAddress(new byte[] { 127, 0, 0, 1 });

			this.socket = new ServerSocket(SERVER_PORT, 0, serverAddress);
			// accept() returns every 5000 ms with SocketTimeoutException, so the loop can see that
			// stop() cleared isRunning.
			this.socket.setSoTimeout(5000);
			this.port = this.socket.getLocalPort();

		} catch (UnknownHostException e) {
			// Should never happen
		} catch (IOException e) {
			Log.e(TAG, "IOException initializing server", e);
		}
	}

	public void start() {
		if (this.socket == null) {
			throw new IllegalStateException(
					"Cannot start proxy; it has not been initialized.");
		}

		this.thread = new Thread(this);
		this.thread.start();

	}

	/**
	 * The flag is cleared before the started check, so it is cleared even when the call throws.
	 * The accept loop notices it within one 5 s timeout, which the join below waits for at most.
	 */
	public void stop() {
		isRunning = false;
		if (this.thread == null) {
			throw new IllegalStateException(
					"Cannot stop proxy; it has not been started.");
		}

		this.thread.interrupt();
		try {
			this.thread.join(5000);
			Log.i("StreamProxy status", "" + this.thread.getState());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {

		Looper.prepare();
		isRunning = true;

		while (isRunning) {
			try {

				if (socket != null) {
					if (!socket.isClosed()) {
						client = socket.accept();
						Log.i(TAG, "client connected");
					}
					if (client == null) {
						Log.e(TAG, "client == null");
						continue;
					}
				}
				StreamToMediaPlayerTask task = new StreamToMediaPlayerTask(
						client);
				// Read HTTP headers
				if (task.processRequest()) {
					// Start streaming content.
					if (Build.VERSION.SDK_INT >= 11)
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						task.execute();
				} else {
					client.close();
				}
			} catch (SocketTimeoutException e) {
				Log.d(TAG, "Socket Timeout", e);
			} catch (IOException e) {
				Log.d(TAG, "Error connecting to client", e);
			}

		}
		Log.d(TAG, "Proxy interrupted. Shutting down.");
	}

	private class StreamToMediaPlayerTask extends AsyncTask<String, Void, Integer> {
		String localPath;
		long cbSkip;
		Socket client;

		public StreamToMediaPlayerTask(Socket client) {
			this.client = client;

		}

		/**
		 * Reads at most 200 bytes in one call, so a Range header that is not in that first read is
		 * never seen and the whole file is sent. Example: "Range: bytes=1000-" leaves "1000-", the
		 * dash is at index 4, and cbSkip becomes 1000. "bytes=1000" with no dash gives 0.
		 */
		public boolean processRequest() {
			byte[] buffer = new byte[200];
			int available = 0;
			try {
				available = client.getInputStream().read(buffer, 0, 200);
				if (available == -1) {
					return false; // closed before sending a request
				}
				String request = new String(buffer);
				Log.i(TAG, "HTTP headers" + request);
				String firstLine[] = request.split("\n");

				String firstLine1 = firstLine[0];

				if (!firstLine1.startsWith("GET ")) {
					Log.e(TAG, "Only GET is supported");
					return false;
				}
				// Drops "GET /" and the protocol version: "sub/movie.mp4 HTTP/1.1" keeps
				// "sub/movie.mp4".
				localPath = firstLine1.substring(5);
				int charPos = localPath.lastIndexOf(" HTTP/");
				if (charPos != -1) {
					localPath = localPath.substring(0, charPos);
				}
				localPath = localPath.replaceAll(" ", "%20");
				Log.i(TAG, "localPath" + localPath);

				for (int i = 0; i < firstLine.length; i++) {
					if (firstLine[i].startsWith("Range: bytes=")) {
						String skipNumber = firstLine[i].substring(13);
						charPos = skipNumber.indexOf('-');
						if (charPos > 0) {
							skipNumber = skipNumber.substring(0, charPos);
						}
						// A suffix range such as "-500" is not read, and the whole file is sent.
						cbSkip = charPos > 0 ? Long.parseLong(skipNumber) : 0;
						Log.i(TAG, "cbSkip" + cbSkip);

					}
				}

			} catch (IOException e) {
				Log.e(TAG, "Error reading HTTP request header from stream:", e);
				return false;
			}
			return true;
		}

		@Override
		protected Integer doInBackground(String... params) {

			OutputStream output = null;

			localPath = Uri.decode(localPath); // the address encodes the name (Util.checkMediaType)
			// The decoded path is appended to Constants.LocalPath as given.
			File f = new File(Constants.LocalPath + localPath);

			// A path such as "../x" that resolves outside the folder closes the connection with no
			// reply.
			if (!isInsideLocalPath(f)) {
				Log.e(TAG, "Requested file is outside the local folder: " + localPath);
				try {
					client.close();
				} catch (IOException e) {
					Log.e(TAG, "IOException while closing client:", e);
				}
				return 1;
			}

			long len = f.length();
			byte[] buff = new byte[64 * 1024];

			// A Range offset gets a partial reply of the bytes from there on.
			String headers = cbSkip > 0 ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n";
			headers += "Content-Type: video/*\r\n";
			// Example: fileSize 5000 and cbSkip 1000 give Content-Length 4000 and Content-Range
			// "bytes 1000-4999/5000".
			headers += "Content-Length: " + (fileSize - cbSkip) + "\r\n";
			if (cbSkip > 0)
				headers += "Content-Range: bytes " + cbSkip + "-" + (fileSize - 1) + "/" + fileSize + "\r\n";

			headers += "Connection: close\r\n";
			headers += "\r\n";

			long cbToSend = fileSize - cbSkip;

			try {

				if (client.isConnected()) {
					output = new BufferedOutputStream(client.getOutputStream(),
							64 * 1024);
				}

				output.write(headers.getBytes());

				int i = 0;
				// Each pass reopens the file and skips to cbSkip, which grows by every byte sent,
				// so a file still being written is streamed as data appears. The loop ends when
				// cbToSend reaches 0, stop() runs or the client closes.
				while ((isRunning) && (cbToSend > 0) && (!client.isClosed())) {
					i++;
					int cbSentThisBatch = 0;

					if (f.exists()) {
						FileInputStream input = new FileInputStream(f);
						input.skip(cbSkip);
						// For a file stream this is the number of bytes left after the skip.
						int anAvailable = input.available();

						while (anAvailable > 0) {

							int cbToRead = Math.min(anAvailable, buff.length);

							int cbRead = input.read(buff, 0, cbToRead);

							if (cbRead == -1) {

								Log.i("len", "len: " + len);
								break;
							}
							anAvailable -= cbRead;
							cbToSend -= cbRead;
							output.write(buff, 0, cbRead);
							output.flush();
							cbSkip += cbRead;
							cbSentThisBatch += cbRead;
							// Pauses 10 ms per chunk of up to 64 KB.
							Thread.sleep(10);
						}
						input.close();

					}

					// Nothing new was on disk, so the task waits a second before reopening the
					// file.
					if (cbSentThisBatch == 0) {
						Log.d(TAG, "Blocking until more data appears");
						Thread.sleep(1000);
					}
				}

			} catch (SocketException e) {
				Log.e(TAG,
						"SocketException() thrown, proxy client has probably closed. This can exit harmlessly");
			} catch (Exception e) {
				Log.e(TAG, "Exception thrown from streaming task:");
				Log.e(TAG,
						e.getClass().getName() + " : " + e.getLocalizedMessage());
				e.printStackTrace();
			}

			// Cleanup
			try {
				// Runs on every path out of the send loop, so the socket is always closed after a
				// reply.
				Log.i(TAG, "clean up");
				if (output != null)
					output.close();
				client.close();

			} catch (IOException e) {
				Log.e(TAG, "IOException while cleaning up streaming task:");
				Log.e(TAG,
						e.getClass().getName() + " : " + e.getLocalizedMessage());
				e.printStackTrace();
			}

			return 1;
		}

		/**
		 * Compares canonical paths, so ".." parts and symbolic links are resolved first. The
		 * trailing separator stops a sibling such as "/data/app2/x" from matching a base of
		 * "/data/app".
		 */
		private boolean isInsideLocalPath(File f) {
			try {
				String base = new File(Constants.LocalPath).getCanonicalPath();
				String target = f.getCanonicalPath();
				String prefix = base.endsWith(File.separator) ? base : base + File.separator;
				return target.equals(base) || target.startsWith(prefix);
			} catch (IOException e) {
				Log.e(TAG, "Cannot resolve requested path:", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);

		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
		}

	}
}
