/*
 * Shared fixture. Once per class it launches AdServer as a child JVM on a free port and collects
 * its output lines in counts. Each test calls show, which clears counts and builds a layout, and
 * waitFor pumps the main looper; after each test the layout's scheduler is shut down.
 */
package com.alvelin.adapters;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alvelin.AlveLinLayout;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests and the example: starts the ad server's stand-in on stubs/ads, points
 * alvelin.server at it and keeps the /count queries it prints for the test
 * that runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdServerTest {
	/**
	 * Copy-on-write, because the reader thread appends while tests read.
	 */
	protected static final List<String> counts = new CopyOnWriteArrayList<>();
	private static Process server;
	protected Activity activity;
	protected AlveLinLayout layout;

	@BeforeClass
	public static void startServer() throws Exception {
		int port;
		// Port 0 asks the system for a free port; the socket closes before the server binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdServer.java",
				"stubs/ads", "" + port).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// The first line is the startup message; reading it waits until the server is listening,
		// so no request goes out before then.
		System.out.println(out.readLine());
		// Each /count query, and through redirectErrorStream any error output, lands in counts.
		new Thread(() -> out.lines().forEach(counts::add)).start();
		System.setProperty("alvelin.server", "http://127.0.0.1:" + port);
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@After
	public void stopLayout() throws InterruptedException {
		// shutdownNow also drops queued delayed rotations, which would otherwise keep running into
		// later tests.
		layout.scheduler.shutdownNow();
		layout.scheduler.awaitTermination(10, TimeUnit.SECONDS);
	}

	/**
	 * Does the host app's part: the layout for the app key on an activity's screen.
	 */
	protected void show(String appKey) {
		counts.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new AlveLinLayout(activity, appKey);
		activity.setContentView(layout);
	}

	/**
	 * Runs what the scheduler posts to the main looper until the condition holds, for 10 s at most.
	 */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 100 rounds of 100 ms give the 10 s; idle runs what handler posted.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}
}
