package com.drabedex.android.poetry;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drabedex.android.poetry.util.Contast;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/** Starts the server stand-in on a free port, points the app at it, and clears the app's static state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(new File("stubs/server/data"));
		Contast.SERVER_URL = "http://127.0.0.1:" + server.start(0) + "/";
		// Static lists and flags live on between tests in the same JVM, so each test starts from
		// empty.
		Contast.songList.clear();
		Contast.isDownLoadStatu = false;
		MyApplication.zeroToTwoList.clear();
		MyApplication.threeTofourList.clear();
		MyApplication.fiveToSixList.clear();
	}

	@After
	public void stopServer() {
		server.stop();
		// ImageLoader is a singleton; destroying it lets the next test initialise it again.
		ImageLoader.getInstance().destroy();
	}

	/** Lets the app's threads work and runs what they post to the main thread, until done (10 s at most). */
	protected static void until(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms give the 10 s limit. A timeout returns silently, so callers assert
		// afterwards.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
