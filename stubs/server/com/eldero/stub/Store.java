package com.eldero.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's in-memory store: the seed data (every JSON file in stubs/server/data,
 * merged by top-level key), the users, the SMS codes sent, and the uploaded files.
 */
public class Store {
	public final JsonObject data = new JsonObject();
	public final List<User> users = new ArrayList<>();
	/** The last SMS code sent to each phone: the SMS gateway's stand-in, readable by tests. */
	public final Map<String, String> smsCodes = new HashMap<>();
	public final Map<String, byte[]> files = new LinkedHashMap<>();
	public final List<Map<String, Object>> feedback = new ArrayList<>();
	public final SecureRandom random = new SecureRandom();
	private int nextId = 1000;

	static Store load() throws IOException {
		Store store = new Store();
		File dir = new File(System.getProperty("stub.data", "stubs/server/data"));
		File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
		if (files != null) {
			java.util.Arrays.sort(files);
			for (File file : files) {
				JsonObject part = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
						StandardCharsets.UTF_8)).getAsJsonObject();
				for (Map.Entry<String, JsonElement> entry : part.entrySet()) {
					store.data.add(entry.getKey(), entry.getValue());
				}
			}
		}
		return store;
	}

	public synchronized int nextId() {
		return ++nextId;
	}

	public User userByToken(String token) {
		if (token == null || token.isEmpty()) {
			return null;
		}
		for (User user : users) {
			if (token.equals(user.token)) {
				return user;
			}
		}
		return null;
	}

	public User userByPhone(String mobile) {
		for (User user : users) {
			if (user.mobile.equals(mobile)) {
				return user;
			}
		}
		return null;
	}

	public User userById(int id) {
		for (User user : users) {
			if (user.id == id) {
				return user;
			}
		}
		return null;
	}

	/** Makes a fresh random code for the phone and logs it, as the SMS gateway would send it. */
	public String sendSms(String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		ApiServer.log("sms to " + mobile + ": " + code);
		return code;
	}

	public boolean codeMatches(String mobile, String code) {
		return code != null && !code.isEmpty() && code.equals(smsCodes.get(mobile));
	}

	public String newToken() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}
}
