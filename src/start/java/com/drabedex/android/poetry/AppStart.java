package com.drabedex.android.poetry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.drabedex.android.poetry.domain.SongEntity;
import com.drabedex.android.poetry.util.Contast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.StandInServer;

/**
 * The app's start here: does the host's part and no more. It starts the server stand-in on this machine,
 * launches Welcome as the launcher would, lets the app go on by itself to MainActivity, prints the screen
 * shown and the songs it lists, and writes a screenshot of each screen under target/.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer(new File("stubs/server/data"));
		// Port 0 lets the system pick a free port. The app reads this static address, so it is set
		// before any activity starts.
		Contast.SERVER_URL = "http://127.0.0.1:" + server.start(0) + "/";
		try {
			Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
			Intent next = null;
			// Up to 100 rounds of 100 ms, about 10 s, for Welcome to start its next activity.
			for (int i = 0; i < 100 && next == null; i++) {
				run(100);
				next = shadowOf(welcome).getNextStartedActivity();
			}
			show(welcome);
			// Welcome never moved on; only its screen is printed and saved.
			if (next == null) {
				return;
			}
			Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			// Wait for the song list, then 1.5 s more so that posted UI work finishes before the
			// screenshot.
			for (int i = 0; i < 100 && MyApplication.zeroToTwoList.isEmpty(); i++) {
				run(100);
			}
			run(1500);
			for (SongEntity song : MyApplication.zeroToTwoList) {
				System.out.println("  " + song.getSongId() + " " + song.getSongName());
			}
			show(main);
		} finally {
			// The server is stopped even when a step throws, so its port is freed.
			server.stop();
		}
	}

	/** Lets the app's own threads work and runs what they post to the main thread. */
	private static void run(long millis) throws InterruptedException {
		// The real sleep lets background threads progress. Idling the paused main looper by the
		// same 50 ms runs what they posted and any delayed messages now due.
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private static void show(Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		System.out.println("shown: " + name);
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// NATIVE graphics mode makes this draw real pixels into the bitmap.
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png);
	}
}
