/*
 * Builds the mod's Forge config spec once during class initialization: three toggles in an
 * "encounters" section and two toggles plus a volume multiplier in an "effects" section.
 * CatInTheHatMod registers SPEC as a common config, and other code reads the value fields through
 * get(), as AudioNetwork does with SOUND_VOLUME.
 */
package com.fenteria.catinthehat;

import net.minecraftforge.common.ForgeConfigSpec;

public final class CatConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue NATURAL_ENCOUNTERS;
    public static final ForgeConfigSpec.BooleanValue AMBIENT_AUDIO;
    public static final ForgeConfigSpec.BooleanValue DARKNESS;
    public static final ForgeConfigSpec.BooleanValue REPOSITION;
    public static final ForgeConfigSpec.BooleanValue TEAR_DOORS;
    public static final ForgeConfigSpec.DoubleValue SOUND_VOLUME;
    static {
        var b = new ForgeConfigSpec.Builder();
        // Each push must be matched by a pop before build; keys defined in between land inside
        // that section.
        b.push("encounters");
        NATURAL_ENCOUNTERS = b.comment("Scheduled Overworld encounters: initial 15-minute grace, 10 minutes after a kill, then at most 30 minutes to the next due encounter. Commands and eggs bypass scheduling.").define("naturalEncounters", true);
        REPOSITION = b.comment("Allow a pursuing cat to move behind its target when out of sight.").define("unseenRepositioning", true);
        TEAR_DOORS = b.comment("Tear down closed wooden and iron doors after two seconds while hunting. Respects mobGriefing and Forge protection hooks.").define("tearDoors", true);
        b.pop();
        b.push("effects");
        AMBIENT_AUDIO = b.comment("Occasional music/talking between encounters. Music is capped at 30 seconds; talking plays completely.").define("ambientAudio", true);
        DARKNESS = b.comment("Brief vanilla Darkness effect during the reveal and close attacks.").define("darknessEffect", true);
        // Restricted to 0.0 through 1.0 with a default of 0.75; AudioNetwork multiplies it further
        // per cue.
        SOUND_VOLUME = b.comment("Multiplier for this mod's sounds, also controlled by Minecraft's Hostile Creatures slider.").defineInRange("soundVolume", 0.75d, 0.0d, 1.0d);
        b.pop();
        // Built only after every define call, so each value field above belongs to this spec.
        SPEC = b.build();
    }
    private CatConfig() {}
}
