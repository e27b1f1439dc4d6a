// Stand-in for Minecraft 1.20.1's GameRules (the game is not served here): the boolean rules the game reads.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameRules {
    /**
     * Only these two rules exist here, unlike the game's full set.
     */
    private static final Map<String, Key<?>> KEYS = new LinkedHashMap<>();
    public static final Key<BooleanValue> f_46134_ = new Key<>("doMobSpawning");
    public static final Key<BooleanValue> RULE_MOBGRIEFING = new Key<>("mobGriefing");
    private final Map<String, Boolean> values = new LinkedHashMap<>();

    public boolean m_46207_(Key<BooleanValue> key) { return values.getOrDefault(key.id, true); }

    /** Sets a rule by name; false when there is no such rule. */
    public boolean set(String rule, boolean value) {
        if (!KEYS.containsKey(rule)) return false;
        values.put(rule, value);
        return true;
    }

    public Map<String, Boolean> values() { return values; }

    public static final class Key<T> {
        private final String id;

        private Key(String id) {
            this.id = id;
            KEYS.put(id, this);
        }
    }

    public static final class BooleanValue {
    }
}
