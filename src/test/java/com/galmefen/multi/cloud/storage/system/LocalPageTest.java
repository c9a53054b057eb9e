/*
 * Drives the local file page, pager page 1, over Robolectric's external storage. Tests write files
 * there, reach them with open, which taps one folder at a time from the top, and act on them with
 * function, which long-clicks an item and picks an index in the dialog. The indices used are: 1
 * delete, 2 rename, 3 copy, 4 move, 5 paste, 6–9 upload, 10 split, 11 join, 12 zip, 13 unzip, 14
 * encrypt, 15 decrypt, 16 encode, 17 decode, 18 special, 0 combined steps. The work runs off the
 * main thread, so results are polled as files under Constants.LocalPath or a store directory.
 */
package com.galmefen.multi.cloud.storage.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;

import cloud.stubs.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class LocalPageTest {
	private UserDriver app;
	private Fragment_Local local;
	private File storage;

	@Before
	public void openLocalPage() {
		app = new UserDriver();
		storage = Environment.getExternalStorageDirectory();
		app.pager().setCurrentItem(1);
		UserDriver.idle();
		local = (Fragment_Local) app.page(1);
	}

	private static byte[] randomBytes(int size) {
		byte[] bytes = new byte[size];
		// Seeded with the size, so a given size always gives the same bytes.
		new Random(size).nextBytes(bytes);
		return bytes;
	}

	private File write(File f, byte[] bytes) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
		return f;
	}

	private ListView list() {
		return (ListView) local.getView().findViewById(android.R.id.list);
	}

	private int position(String name) {
		for (int i = 0; i < list().getCount(); i++) {
			if (name.equals(((HashMap<?, ?>) list().getAdapter().getItem(i)).get("name"))) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** Opens dir from the top of external storage, one folder at a time. */
	private void open(File dir) {
		// Presses back until onKeyDown returns true; a page that never returned true would keep
		// this loop running.
		while (local.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null) == false) {
		}
		// Menu 10 reloads the listing, so files written since the last one appear.
		local.onOptionsItemSelected(new RoboMenuItem(10));
		// The part below storage: storage/work/target gives /work/target, which splits into "",
		// work and target, and the empty first piece is skipped.
		String rest = dir.getAbsolutePath().substring(storage.getAbsolutePath().length());
		for (String name : rest.split("/")) {
			if (!name.isEmpty()) {
				int at = position(name);
				list().performItemClick(null, at, at);
			}
		}
	}

	/** Long-clicks an item of dir and picks a function of the dialog. */
	private void function(File item, int function) {
		open(item.getParentFile());
		int at = position(item.getName());
		list().getOnItemLongClickListener().onItemLongClick(list(), null, at, at);
		UserDriver.pick(function);
	}

	private static void waitForBytes(File f, byte[] expected) {
		UserDriver.waitFor(() -> Arrays.equals(expected, UserDriver.read(f)));
	}

	private static File local(String path) {
		return new File(Constants.LocalPath, path);
	}

	@Test
	public void listsFoldersFirstEntersAndOpensByExtension() throws Exception {
		write(new File(storage, "a.txt"), "text".getBytes());
		new File(storage, "zdir").mkdirs();
		open(storage);
		// Folders are listed before files, even when their names sort later.
		assertTrue(position("zdir") < position("a.txt"));

		int at = position("a.txt");
		list().performItemClick(null, at, at);
		Intent view = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());

		write(new File(storage, "README"), "no dot".getBytes());
		local.onOptionsItemSelected(new RoboMenuItem(10));
		at = position("README");
		list().performItemClick(null, at, at);
		assertEquals("*/*", shadowOf(app.activity).getNextStartedActivity().getType());
	}

	@Test
	public void backAfterTheActivityIsRecreatedGoesUpInThePageShown() {
		new File(storage, "r/s").mkdirs();
		app.controller.recreate();
		Activity_Main activity = app.controller.get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		UserDriver.idle();
		// After recreation the old fragment belongs to the destroyed activity. The new one is
		// found by FragmentPagerAdapter's tag, android:switcher:<pager id>:<position>.
		local = (Fragment_Local) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		open(new File(storage, "r/s"));

		// Back sent to the activity goes up from r/s to r on the local page, and the pager stays
		// on page 1.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, pager.getCurrentItem());
		position("s");
	}

	@Test
	public void deletesRenamesCopiesMovesAndPastes() throws Exception {
		File a = write(new File(storage, "work/a.txt"), "A".getBytes());
		File b = write(new File(storage, "work/b.txt"), "B".getBytes());
		File target = new File(storage, "work/target");
		target.mkdirs();

		function(a, 3);
		// Copy, then paste on the target folder: the copy arrives and the source stays.
		function(target, 5);
		assertArrayEquals("A".getBytes(), UserDriver.read(new File(target, "a.txt")));
		assertTrue(a.exists());

		function(b, 4);
		open(target);
		// Menu 2 pastes into the folder shown, and the moved source is gone afterwards.
		local.onOptionsItemSelected(new RoboMenuItem(2));
		assertArrayEquals("B".getBytes(), UserDriver.read(new File(target, "b.txt")));
		assertFalse(b.exists());

		function(a, 2);
		// The rename answers the new name, and the file stays in the same folder.
		UserDriver.answer("c.txt");
		assertArrayEquals("A".getBytes(), UserDriver.read(new File(storage, "work/c.txt")));
		assertFalse(a.exists());

		// Delete also removes a folder that still holds a.txt and b.txt.
		function(target, 1);
		assertFalse(target.exists());
	}

	@Test
	public void pasteKeepsTheFileWithNothingCopiedInItsOwnFolderOrAFailedMove() throws Exception {
		File a = write(new File(storage, "p/a.txt"), "A".getBytes());
		open(a.getParentFile());
		// Pasting with nothing copied leaves the folder as it is.
		local.onOptionsItemSelected(new RoboMenuItem(2));

		function(a, 3);
		// Pasting a copy into its own folder must leave the file's content intact.
		local.onOptionsItemSelected(new RoboMenuItem(2));
		assertArrayEquals("A".getBytes(), UserDriver.read(a));

		File target = new File(storage, "p/target");
		new File(target, "a.txt").mkdirs(); // a folder where the moved file would go
		function(a, 4);
		function(target, 5);
		// The move fails because a folder already has the target name, and the source is kept.
		assertArrayEquals("A".getBytes(), UserDriver.read(a));
	}

	@Test
	public void uploadsToEachCloudAndToAll() throws Exception {
		app.logInAll();
		app.pager().setCurrentItem(1);
		File f = write(new File(storage, "up/one.bin"), randomBytes(3000));
		// Functions 6 to 9 each upload to one cloud, into the store directories checked below.
		for (int function = 6; function <= 9; function++) {
			function(f, function);
		}
		String[] stores = { "dropbox", "box", "gdrive", "skydrive" };
		for (String store : stores) {
			waitForBytes(new File(Store.service(store), "one.bin"), UserDriver.read(f));
		}

		File g = write(new File(storage, "up/two.bin"), randomBytes(2000));
		// Menu 1 enters selection mode; after two.bin is tapped, menu 1 again uploads the
		// selection to every cloud.
		local.onOptionsItemSelected(new RoboMenuItem(1));
		open(g.getParentFile());
		list().performItemClick(null, position("two.bin"), 0);
		local.onOptionsItemSelected(new RoboMenuItem(1));
		for (String store : stores) {
			waitForBytes(new File(Store.service(store), "two.bin"), UserDriver.read(g));
		}
	}

	@Test
	public void splitsAndJoinsBack() throws Exception {
		byte[] bytes = randomBytes(5 * 1024 * 1024 + 7);
		File f = write(new File(storage, "s/movie.mp4"), bytes);
		function(f, 10);
		File parts = local("Split/movie.mp4");
		// 5 MiB + 7 bytes in 2 MiB parts gives split0 and split1 of 2097152 bytes each and split2
		// of 1048583.
		UserDriver.waitFor(() -> new File(parts, "movie.mp4.split2").length() == 1024 * 1024 + 7);
		assertEquals(2 * 1024 * 1024, new File(parts, "movie.mp4.split0").length());

		function(parts, 11);
		// Join on the parts folder writes the whole file back into that same folder.
		waitForBytes(new File(parts, "movie.mp4"), bytes);
	}

	@Test
	public void zipsAndUnzipsBack() throws Exception {
		byte[] bytes = randomBytes(70000);
		File f = write(new File(storage, "z/data.bin"), bytes);
		function(f, 12);
		File zip = local("Zip/data.bin.zip");
		UserDriver.waitFor(() -> zip.length() > 0);
		// A length above zero can be seen while the archive is still being written, so the pause
		// gives it time before unzipping.
		Thread.sleep(300);

		function(zip, 13);
		// Unzip writes into a folder named after the archive, without .zip.
		waitForBytes(local("Unzip/data.bin/data.bin"), bytes);
	}

	private File zip(File f, String... entries) throws Exception {
		f.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
			for (String entry : entries) {
				out.putNextEntry(new ZipEntry(entry));
				if (!entry.endsWith("/")) {
					// Each file entry holds its own name as content; a name ending in "/" is a
					// folder entry with no data.
					out.write(entry.getBytes());
				}
			}
		}
		return f;
	}

	@Test
	public void unzipsTopLevelNamesAndAnArchiveOfFoldersOnly() throws Exception {
		int notifications = shadowOf(Activity_Main.nm).size();
		function(zip(new File(storage, "u/flat.zip"), "a.txt", "b.txt"), 13);
		// One more notification per finished unzip marks its completion.
		UserDriver.waitFor(() -> shadowOf(Activity_Main.nm).size() == notifications + 1);
		assertArrayEquals("b.txt".getBytes(), UserDriver.read(local("Unzip/flat/b.txt")));

		function(zip(new File(storage, "u/dirs.zip"), "d/"), 13);
		UserDriver.waitFor(() -> shadowOf(Activity_Main.nm).size() == notifications + 2);
		assertTrue(local("Unzip/dirs/d").isDirectory());
	}

	@Test
	public void encryptsAndDecryptsOnlyWithThePassword() throws Exception {
		byte[] bytes = randomBytes(100000);
		File f = write(new File(storage, "e/secret.doc"), bytes);
		function(f, 14);
		UserDriver.answer("pass word");
		File enc = local("Encrypted/secret.doc.enc");
		// The file is a 16-byte IV, an 8-byte salt, then the data padded to whole 16-byte blocks.
		// 100000 is a multiple of 16, so a full padding block is added: 100040 bytes in all.
		UserDriver.waitFor(() -> enc.length() == 16 + 8 + 100000 + 16 - 100000 % 16);
		// The ciphertext after the 24-byte header must differ from the plain bytes.
		assertFalse(Arrays.equals(bytes, Arrays.copyOfRange(UserDriver.read(enc), 24, 24 + bytes.length)));

		function(enc, 15);
		UserDriver.answer("wrong");
		File dec = local("Decrypted/secret.doc");
		UserDriver.waitFor(dec::exists);
		// A wrong password still writes a file; the pause lets it finish before it is checked to
		// differ.
		Thread.sleep(500);
		assertFalse(Arrays.equals(bytes, UserDriver.read(dec)));

		function(enc, 15);
		UserDriver.answer("pass word");
		waitForBytes(dec, bytes);
	}

	@Test
	public void encodesAndDecodesFromThreeOfEveryFourSegments() throws Exception {
		byte[] bytes = randomBytes(7 * 1024 * 1024);
		File f = write(new File(storage, "c/video.avi"), bytes);
		function(f, 16);
		File segments = local("ErasureCoding/video.avi");
		// Eight segments, mcx1o8 to mcx8o8, are written. The last one appearing marks the end, and
		// the pause lets it be written fully.
		UserDriver.waitFor(() -> new File(segments, "video.avi.mcx8o8").exists());
		Thread.sleep(500);
		// Losing two of eight leaves six, three of every four.
		assertTrue(new File(segments, "video.avi.mcx2o8").delete());
		assertTrue(new File(segments, "video.avi.mcx7o8").delete());

		function(segments, 17);
		waitForBytes(new File(segments, "video.avi"), bytes);
	}

	@Test
	public void specialSendsTheSegmentsToBox() throws Exception {
		app.logInAll();
		app.pager().setCurrentItem(1);
		File f = write(new File(storage, "x/small.bin"), randomBytes(1000));
		function(f, 18);
		UserDriver.waitFor(() -> new File(Store.service("box"), "testing4").exists());
		// Segment testing1 must hold more than a third of the 1000 bytes, which is 333.
		assertTrue(new File(Store.service("box"), "testing1").length() > 1000 / 3);
	}

	/** Waits until every part a combo wrote has its full size (an encrypted part: IV, salt, padding). */
	private static void waitForParts(File dir, String[] names, long[] sizes) {
		UserDriver.waitFor(() -> {
			for (int i = 0; i < names.length; i++) {
				if (new File(dir, names[i]).length() != sizes[i]) {
					return false;
				}
			}
			return true;
		});
	}

	private static long encrypted(long size) {
		// For example, 7 bytes gives 16 + 8 + 0 + 16 = 40, and 4194304 bytes gives 4194344.
		return 16 + 8 + size - size % 16 + 16;
	}

	@Test
	public void splitCompressThenUnzipJoinOnTheSameFolder() throws Exception {
		byte[] bytes = randomBytes(21 * 1024 * 1024);
		File f = write(new File(storage, "k/song.mp3"), bytes);
		function(f, 0);
		// Function 0 opens a second list of combined steps; step 0 splits the file, then zips each
		// part.
		UserDriver.pick(0);
		File zips = local("Split_Zipped");
		// 21 MiB in 2 MiB parts gives 11 parts, split0 to split10, so split10.zip is written last.
		UserDriver.waitFor(() -> new File(zips, "song.mp3.split10.zip").length() > 0);
		Thread.sleep(1000);

		function(zips, 0);
		// Step 4 unzips the parts and merges them.
		UserDriver.pick(4);
		waitForBytes(local("Unzip_Merged/Split_Zipped/song.mp3"), bytes);
	}

	@Test
	public void splitEncryptThenDecryptJoinOnTheSameFolder() throws Exception {
		// 40 MiB + 7 bytes in 4 MiB parts gives ten full parts and a last part of 7 bytes, eleven
		// in all.
		byte[] bytes = randomBytes(10 * 4 * 1024 * 1024 + 7);
		File f = write(new File(storage, "j/film.mkv"), bytes);
		function(f, 0);
		UserDriver.pick(1);
		String[] names = new String[11];
		long[] sizes = new long[11];
		for (int i = 0; i < 11; i++) {
			names[i] = "film.mkv.split" + i + ".enc";
			sizes[i] = encrypted(i < 10 ? 4 * 1024 * 1024 : 7);
		}
		File parts = local("Split_Encrypted");
		waitForParts(parts, names, sizes);

		function(parts, 0);
		// Step 5 decrypts the parts and joins them into recovered.dj at the top of storage.
		UserDriver.pick(5);
		waitForBytes(new File(storage, "recovered.dj"), bytes);
	}

	@Test
	public void encodeEncryptThenDecryptDecodeFromThreeSegments() throws Exception {
		byte[] bytes = randomBytes(50000);
		File f = write(new File(storage, "d/clip.mp4"), bytes);
		function(f, 0);
		UserDriver.pick(3);
		File segments = local("ErasureCoding/clip.mp4");
		File encrypted = local("Erasure_Encrypted");
		String[] names = new String[4];
		long[] sizes = new long[4];
		UserDriver.waitFor(() -> new File(encrypted, "clip.mp4.mcx1o4.enc").exists()); // encoding has ended
		for (int i = 0; i < 4; i++) {
			names[i] = "clip.mp4.mcx" + (i + 1) + "o4.enc";
			// Each encrypted segment's size follows from its plain segment's size.
			sizes[i] = encrypted(new File(segments, "clip.mp4.mcx" + (i + 1) + "o4").length());
		}
		waitForParts(encrypted, names, sizes);
		// This leaves three of the four encrypted segments for step 7 to decrypt and decode.
		assertTrue(new File(encrypted, "clip.mp4.mcx2o4.enc").delete());

		function(encrypted, 0);
		UserDriver.pick(7);
		waitForBytes(new File(storage, "recovered.dj/recovered.dj"), bytes);
	}

	@Test
	public void encodeThenCompressEachSegment() throws Exception {
		File f = write(new File(storage, "ec/pic.png"), randomBytes(40000));
		function(f, 0);
		UserDriver.pick(2);
		UserDriver.waitFor(() -> local("Erasure_Zipped/pic.png.mcx4o4.zip").length() > 0);
	}

	@Test
	public void splitCompressEncrypt() throws Exception {
		File f = write(new File(storage, "se/big.bin"), randomBytes(9 * 1024 * 1024));
		function(f, 0);
		UserDriver.pick(8);
		// 9 MiB in 2 MiB parts gives split0 to split4; step 8 zips each part and then encrypts the
		// zip.
		File zip = local("Split_Zipped/big.bin.split4.zip");
		UserDriver.waitFor(() -> zip.length() > 0 && local("Split_Zipped/big.bin.split4.zip.enc").length() == encrypted(zip.length()));
	}

	@Test
	public void multiSelectEncryptAsksForThePassword() throws Exception {
		byte[] bytes = randomBytes(5000);
		File f = write(new File(storage, "me/a.bin"), bytes);
		open(f.getParentFile());
		// Menu 3 enters selection mode; pressing it again after the taps opens the function dialog
		// for the selection.
		local.onOptionsItemSelected(new RoboMenuItem(3));
		list().performItemClick(null, position("a.bin"), 0);
		local.onOptionsItemSelected(new RoboMenuItem(3));
		UserDriver.pick(14);
		UserDriver.answer("typed");
		File enc = local("Encrypted/a.bin.enc");
		UserDriver.waitFor(() -> enc.length() == encrypted(bytes.length));

		function(enc, 15);
		UserDriver.answer("typed");
		waitForBytes(local("Decrypted/a.bin"), bytes);
	}

	@Test
	public void multiSelectZipsEverySelectedFile() throws Exception {
		File a = write(new File(storage, "m/a.txt"), "aaa".getBytes());
		File b = write(new File(storage, "m/b.txt"), "bbb".getBytes());
		open(a.getParentFile());
		local.onOptionsItemSelected(new RoboMenuItem(3));
		list().performItemClick(null, position("a.txt"), 0);
		list().performItemClick(null, position("b.txt"), 0);
		local.onOptionsItemSelected(new RoboMenuItem(3));
		UserDriver.pick(12);
		// Each selected file gets its own archive.
		UserDriver.waitFor(() -> local("Zip/a.txt.zip").length() > 0 && local("Zip/b.txt.zip").length() > 0);
	}
}
