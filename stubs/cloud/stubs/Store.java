/*
 * Stand-in helper shared by the cloud stand-ins of stubs/ (Dropbox, Box, Google Drive, SkyDrive):
 * where each stand-in server keeps its files. The root is the system property "cloud.stubs.dir"
 * (default: <java.io.tmpdir>/cloud-stubs), with one subfolder per service.
 */
package cloud.stubs;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class Store {
	/** The plan of every stand-in account: 2 GiB. */
	public static final long PLAN_BYTES = 2L * 1024 * 1024 * 1024;

	private Store() {
	}

	public static File root() {
		return new File(System.getProperty("cloud.stubs.dir",
				new File(System.getProperty("java.io.tmpdir"), "cloud-stubs").getPath()));
	}

	/** The folder of one service, made when missing. */
	public static File service(String name) {
		File dir = new File(root(), name);
		dir.mkdirs();
		return dir;
	}

	/** Bytes stored under dir, leaving out the stand-in's own dot files. */
	public static long used(File dir) {
		long total = 0;
		for (File f : children(dir)) {
			total += f.isDirectory() ? used(f) : f.length();
		}
		return total;
	}

	/** Children by name, leaving out dot files (sign-in state and the like). */
	public static File[] children(File dir) {
		File[] files = dir.listFiles((d, name) -> !name.startsWith("."));
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	/** The path of f in the service's folder, from "/". */
	public static String relative(File service, File f) {
		return "/" + service.toPath().toAbsolutePath().normalize()
				.relativize(f.toPath().toAbsolutePath().normalize()).toString().replace(File.separatorChar, '/');
	}

	public static void delete(File f) {
		for (File child : f.isDirectory() ? f.listFiles() : new File[0]) {
			delete(child);
		}
		f.delete();
	}

	public interface Progress {
		void onProgress(long done);
	}

	public static long copy(InputStream in, OutputStream out, Progress progress) throws IOException {
		byte[] buffer = new byte[65536];
		long done = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			done += n;
			if (progress != null) {
				progress.onProgress(done);
			}
		}
		out.flush();
		return done;
	}

	/** The lines of a stand-in's own list file (its issued tokens), none when it is missing. */
	public static List<String> lines(File f) {
		try {
			return f.exists() ? new ArrayList<String>(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
					: new ArrayList<String>();
		} catch (IOException e) {
			return new ArrayList<String>();
		}
	}

	public static void writeLines(File f, List<String> lines) throws IOException {
		Files.write(f.toPath(), lines, StandardCharsets.UTF_8);
	}

	public static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Runs r on the main looper, as the real SDKs call their listeners. */
	public static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
