package com.eldero.youyu;

import com.eldero.stub.ApiServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The stand-in API server for the tests: a fresh one on a free port, with api.base pointed at it,
 * and a wait that runs the main looper until the app's answer has arrived.
 */
public class TestServer {
	public static ApiServer start() {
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
}
