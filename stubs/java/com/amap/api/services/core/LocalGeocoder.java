package com.amap.api.services.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in plumbing, no part of the SDK's API: the one Android Geocoder of the app that the search
 * and location stand-ins hand on to, and the one thread they ask it on, so that answers come back
 * to the main thread in the order asked. Under Robolectric a test gives it its answers with
 * shadowOf(LocalGeocoder.of(context)).setFromLocation(...).
 */
public final class LocalGeocoder {
	private static final ExecutorService THREAD = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "geocoder");
		thread.setDaemon(true);
		return thread;
	});
	private static Context owner;
	private static Geocoder geocoder;

	public static synchronized Geocoder of(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (geocoder == null || owner != app) {
			owner = app;
			geocoder = new Geocoder(app);
		}
		return geocoder;
	}

	/** Runs the question on the geocoder's thread and its answer on the main thread. */
	public static <T> void ask(Question<T> question, Answer<T> answer) {
		THREAD.execute(() -> {
			T result;
			IOException failure = null;
			try {
				result = question.ask();
			} catch (IOException e) {
				result = null;
				failure = e;
			}
			final T r = result;
			final IOException f = failure;
			new Handler(Looper.getMainLooper()).post(() -> answer.take(r, f));
		});
	}

	public interface Question<T> {
		T ask() throws IOException;
	}

	public interface Answer<T> {
		void take(T result, IOException failure);
	}

	/** The addresses near a point, best first. */
	public static List<Address> near(Context context, double lat, double lng, int max) throws IOException {
		if (!Geocoder.isPresent()) {
			throw new IOException("no geocoder");
		}
		List<Address> found = of(context).getFromLocation(lat, lng, max);
		return found == null ? new ArrayList<>() : found;
	}

	/** The addresses a name stands for, best first. */
	public static List<Address> named(Context context, String name, int max) throws IOException {
		if (!Geocoder.isPresent()) {
			throw new IOException("no geocoder");
		}
		if (Build.VERSION.SDK_INT < 33) {
			List<Address> found = of(context).getFromLocationName(name, max);
			return found == null ? new ArrayList<>() : found;
		}
		final List<Address> found = new ArrayList<>();
		final String[] error = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		of(context).getFromLocationName(name, max, new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> addresses) {
				found.addAll(addresses);
				done.countDown();
			}

			@Override
			public void onError(String message) {
				error[0] = message == null ? "geocoder error" : message;
				done.countDown();
			}
		});
		try {
			if (!done.await(30, TimeUnit.SECONDS)) {
				throw new IOException("geocoder timed out");
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		if (error[0] != null) {
			throw new IOException(error[0]);
		}
		return found;
	}

	/** A value that Android's Address has no field for (codes, township...), when the geocoder put it in the extras. */
	public static String extra(Address address, String key) {
		return address == null || address.getExtras() == null ? null : address.getExtras().getString(key);
	}
}
