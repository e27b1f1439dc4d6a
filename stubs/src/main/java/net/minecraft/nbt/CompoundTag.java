// Stand-in for Minecraft 1.20.1's CompoundTag (the game is not served here): named values, kept as JSON on disk.
package net.minecraft.nbt;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean m_128441_(String key) { return values.containsKey(key); }
    public void m_128379_(String key, boolean value) { values.put(key, value); }
    public void m_128405_(String key, int value) { values.put(key, value); }
    public void m_128356_(String key, long value) { values.put(key, value); }
    public void putDouble(String key, double value) { values.put(key, value); }
    /**
     * The UUID is held as an object here; the game stores it under the key as an array of four
     * ints.
     */
    public void m_128362_(String key, UUID value) { values.put(key, value); }
    public boolean m_128403_(String key) { return values.get(key) instanceof UUID; }
    public UUID m_128342_(String key) { return (UUID) values.get(key); }
    public int m_128451_(String key) { return values.get(key) instanceof Number n ? n.intValue() : 0; }
    public long m_128454_(String key) { return values.get(key) instanceof Number n ? n.longValue() : 0L; }
    public double getDouble(String key) { return values.get(key) instanceof Number n ? n.doubleValue() : 0D; }
    public boolean m_128471_(String key) { return Boolean.TRUE.equals(values.get(key)); }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        values.forEach((key, value) -> json.add(key, value instanceof Boolean b ? new JsonPrimitive(b)
                : value instanceof Number n ? new JsonPrimitive(n) : new JsonPrimitive(value.toString())));
        return json;
    }

    /** Strings on disk are UUIDs: no other text is stored in a tag. */
    public static CompoundTag fromJson(JsonObject json) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonPrimitive value = entry.getValue().getAsJsonPrimitive();
            tag.values.put(entry.getKey(), value.isBoolean() ? value.getAsBoolean()
                    : value.isNumber() ? value.getAsNumber() : UUID.fromString(value.getAsString()));
        }
        return tag;
    }
}
