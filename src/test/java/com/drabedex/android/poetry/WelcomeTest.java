/*
 * Tests the Welcome launch screen. It copies two asset icons to qinbaopoetry/icons, asks
 * version.php for ANDROID_KEY, and opens MainActivity one second after the check ends, also when
 * the server does not answer. welcomeWithNewerVersion restarts the test server on a temporary data
 * folder whose version list makes an update available, so the update dialog appears. The tests
 * then choose install, cancel, Back on the progress dialog, or a failed download. Every path
 * except install is checked to start MainActivity and finish Welcome.
 */
package com.drabedex.android.poetry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.drabedex.android.poetry.util.Contast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.time.Duration;

import server.StandInServer;

public class WelcomeTest extends AppTestBase {

	@Test
	public void copiesIconsAsksVersionAndOpensMainAfterOneSecond() throws Exception {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		File icons = new File(Environment.getExternalStorageDirectory(), "qinbaopoetry/icons");
		for (String name : new String[] { "pic_bg.png", "pic_bg_h.png" }) {
			assertArrayEquals(Files.readAllBytes(new File("src/main/assets", name).toPath()),
					Files.readAllBytes(new File(icons, name).toPath()));
		}
		// The latest dialog, shown while checking, is dismissed once the version answer arrives.
		// No activity is started yet, and one more looper second starts MainActivity.
		until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(server.requests().contains("POST /app/6/version.php {keyName=ANDROID_KEY}"));
		assertNull(shadowOf(welcome).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertMainStarted(welcome);
	}

	@Test
	public void noAnswerStillOpensMain() throws Exception {
		server.stop();
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		until(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertMainStarted(welcome);
	}

	@Test
	public void newerVersionDownloadsAndOpensInstaller() throws Exception {
		Welcome welcome = welcomeWithNewerVersion();
		click(DialogInterface.BUTTON_POSITIVE);
		// The finished message means the whole APK was written to external storage, byte for byte
		// the server's copy.
		until(() -> message().contains("升级文件下载完成，点击确定安装?"));
		File apk = new File(Environment.getExternalStorageDirectory(), "poetry.apk");
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/poetry.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		// Confirming the install starts the installer and then exits the VM. This manager allows
		// every other permission and turns the exit into a SecurityException, caught below, so the
		// test can go on.
		SecurityManager noExit = new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		};
		System.setSecurityManager(noExit);
		try {
			click(DialogInterface.BUTTON_POSITIVE);
		} catch (SecurityException expected) {
		} finally {
			// The manager is removed in finally so that later tests run without it.
			System.setSecurityManager(null);
		}
		// The install intent opens the downloaded file by file: path with the package-archive
		// type.
		Intent install = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file", install.getData().getScheme());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void cancelOnUpdateDialogOpensMain() throws Exception {
		Welcome welcome = welcomeWithNewerVersion();
		click(DialogInterface.BUTTON_NEGATIVE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertMainStarted(welcome);
	}

	@Test
	public void updateShowsOnlyItsOwnProgressAndBackOpensMain() throws Exception {
		Welcome welcome = welcomeWithNewerVersion();
		// The executor drops the download task, so the progress dialog stays up and must be the
		// only dialog showing.
		ShadowPausedAsyncTask.overrideExecutor(download -> { }); // the download stays pending, so Back comes first
		click(DialogInterface.BUTTON_POSITIVE);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("升级文件下载", String.valueOf(shadowOf(progress).getTitle()));
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		progress.onBackPressed();
		// Dismissing with Back posts its work; the first idle runs it, and the one-second wait
		// then starts MainActivity.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertMainStarted(welcome);
	}

	@Test
	public void failedUpdateDownloadOpensMain() throws Exception {
		Welcome welcome = welcomeWithNewerVersion();
		// The server is stopped after the update offer, so the download fails with an error
		// message whose OK button still leads to MainActivity.
		server.stop();
		click(DialogInterface.BUTTON_POSITIVE);
		until(() -> message().contains("文件下载出错"));
		click(DialogInterface.BUTTON_POSITIVE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertMainStarted(welcome);
	}

	/**
	 * Builds a data folder holding the APK and one tab-separated versions.tsv row for ANDROID_KEY,
	 * then starts a new server on it. start(0) returns the port, which becomes the base URL.
	 */
	private Welcome welcomeWithNewerVersion() throws Exception {
		Path data = Files.createTempDirectory("data");
		Files.createDirectories(data.resolve("files"));
		Files.copy(new File("stubs/server/data/files/poetry.apk").toPath(), data.resolve("files/poetry.apk"));
		Files.writeString(data.resolve("versions.tsv"), "ANDROID_KEY\t2\tpoetry.apk\tpoetry.apk\n");
		server.stop();
		server = new StandInServer(data.toFile());
		Contast.SERVER_URL = "http://127.0.0.1:" + server.start(0) + "/";
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// Waits until the update offer is the latest alert dialog showing.
		until(() -> message().contains("检测到新版本"));
		assertTrue(message().contains("检测到新版本"));
		return welcome;
	}

	/**
	 * Returns an empty string when there is no alert or it is hidden, so polling with contains
	 * stays false instead of failing.
	 */
	private static String message() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : "";
	}

	/**
	 * Clicks a button of the latest alert and runs the main looper so the work it posts is done
	 * before returning.
	 */
	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Consumes the next started activity, which must be MainActivity, and requires Welcome to be
	 * finishing.
	 */
	private static void assertMainStarted(Welcome welcome) {
		assertEquals(MainActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}
