package com.eldero.youyu;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.eldero.stub.ApiServer;
import com.eldero.youyu.utils.OkUtil;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The stand-in API server for the tests: a fresh one on a free port, with api.base pointed at it,
 * and a wait that runs the main looper until the app's answer has arrived.
 */
public class TestServer {
	/** The threads that ran before the test. */
	private static final Set<Thread> before = new HashSet<>();

	public static ApiServer start() {
		before.clear();
		before.addAll(Thread.getAllStackTraces().keySet());
		try {
			ApiServer server = new ApiServer(0).start();
			System.setProperty("api.base", server.url());
			return server;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper (and its delayed tasks) until the condition holds, for 10 s at most. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out waiting");
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Ends a test once the app has nothing left to post to the main looper: its requests answered,
	 * the threads it started (such as an SMS countdown) ended, its image loads done. Left running,
	 * they would post into the next test, even before that test's application exists.
	 */
	public static void stop(ApiServer server) {
		settle();
		Glide.tearDown();
		ShadowLooper.idleMainLooper();
		server.stop();
		System.clearProperty("api.base");
	}

	/** Runs the main looper until the app has nothing left to post to it (see stop). */
	public static void settle() {
		waitFor(() -> requests() == 0 && appThreads() == 0 && org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** The app's requests not yet answered. */
	static int requests() {
		try {
			Field client = OkUtil.class.getDeclaredField("client");
			client.setAccessible(true);
			Dispatcher dispatcher = ((OkHttpClient) client.get(null)).getDispatcher();
			return dispatcher.getRunningCallCount() + dispatcher.getQueuedCallCount();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app's own threads (new Thread(..), named Thread-N) started since the test began and still running. */
	private static long appThreads() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(thread -> !before.contains(thread) && thread.getName().matches("Thread-\\d+")).count();
	}
}
