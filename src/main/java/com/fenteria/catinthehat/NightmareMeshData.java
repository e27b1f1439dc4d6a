/*
 * Parses and validates a JSON mesh made of flat float arrays, one per part, with STRIDE (11)
 * floats per vertex. Parts are exposed in an unmodifiable map that keeps the JSON order, together
 * with the total vertex count.
 */
package com.fenteria.catinthehat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class NightmareMeshData {
	public static final int STRIDE = 11;
	private final Map<String, float[]> parts;
	private final int vertexCount;

	private NightmareMeshData(Map<String, float[]> parts, int vertexCount) {
		this.parts = Collections.unmodifiableMap(parts);
		this.vertexCount = vertexCount;
	}
	public Map<String, float[]> parts() { return parts; }
	public int vertexCount() { return vertexCount; }

	public static NightmareMeshData read(Reader reader) {
		JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
		if (root.get("format").getAsInt() != 1 || root.get("stride").getAsInt() != STRIDE) {
			throw new IllegalArgumentException("Unsupported nightmare mesh format");
		}
		Map<String, float[]> parts = new LinkedHashMap<>();
		int vertices = 0;
		for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("parts").entrySet()) {
			JsonArray values = entry.getValue().getAsJsonArray();
			// Each part must hold whole quads of four vertices
			if (values.size() % (STRIDE * 4) != 0 || values.size() > 2_000_000) {
				throw new IllegalArgumentException("Invalid mesh part: " + entry.getKey());
			}
			float[] data = new float[values.size()];
			for (int index = 0; index < data.length; index++) {
				float value = values.get(index).getAsFloat();
				int field = index % STRIDE;
				// Within each vertex, fields 0 to 2 must lie within ±10 and fields 6 to 10 within
				// 0 to 1, while fields 3 to 5 only need to be finite.
				if (!Float.isFinite(value) || field < 3 && Math.abs(value) > 10F || field >= 6 && (value < 0F || value > 1F)) {
					throw new IllegalArgumentException("Invalid vertex in " + entry.getKey());
				}
				data[index] = value;
			}
			// A part of 88 values adds 8 vertices. One part holds at most 2,000,000 values, and
			// the total across all parts must be 1 to 400,000 vertices.
			vertices += data.length / STRIDE;
			parts.put(entry.getKey(), data);
		}
		if (vertices == 0 || vertices > 400_000) throw new IllegalArgumentException("Invalid vertex count");
		return new NightmareMeshData(parts, vertices);
	}
}
