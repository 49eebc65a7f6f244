package com.eldero.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Places: the cities of the data file and, for a code, that city's districts. The code may be a
 * city's own or one of its districts' (administrative codes share the city's first four digits).
 */
class PlacesApi {
	static void register(ApiServer server) {
		Store store = server.store;
		server.on("/api/public/district", req -> {
			JsonArray cities = store.data.has("cities") ? store.data.getAsJsonArray("cities") : new JsonArray();
			String code = req.str("code");
			if (code.isEmpty()) {
				List<Map<String, String>> list = new ArrayList<>();
				for (JsonElement city : cities) {
					list.add(place(city.getAsJsonObject()));
				}
				return list;
			}
			for (JsonElement element : cities) {
				JsonObject city = element.getAsJsonObject();
				String cityCode = city.get("code").getAsString();
				if (code.equals(cityCode) || (code.length() == 6 && code.startsWith(cityCode.substring(0, 4)))) {
					List<Map<String, String>> list = new ArrayList<>();
					for (JsonElement district : city.getAsJsonArray("districts")) {
						list.add(place(district.getAsJsonObject()));
					}
					return list;
				}
			}
			throw new ApiServer.Refused("暂未开通该城市");
		});
	}

	private static Map<String, String> place(JsonObject place) {
		Map<String, String> row = new LinkedHashMap<>();
		row.put("name", place.get("name").getAsString());
		row.put("code", place.get("code").getAsString());
		return row;
	}
}
