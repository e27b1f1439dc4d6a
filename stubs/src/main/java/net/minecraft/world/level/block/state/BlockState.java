// Stand-in for Minecraft 1.20.1's BlockState (the game is not served here): a block with its property values.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public Block m_60734_() { return block; }
    public boolean m_60795_() { return block == Blocks.AIR; }
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return block.isOpaque(); }
    public boolean blocksMotion() { return block.collides(this); }

    @SuppressWarnings("unchecked")
    public <T> T m_61143_(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property.getName() + " of " + this);
        return (T) values.get(property);
    }

    /**
     * The game returns the one shared state for each combination and throws for a property the
     * block lacks; this builds a new object on every call and adds any property, so equal states
     * are never the same object.
     */
    public <T> BlockState setValue(Property<T> property, T value) {
        Map<Property<?>, Object> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    /** The block's id with its property values, as /setblock takes it: minecraft:oak_door[open=false,half=lower]. */
    public String id() {
        StringBuilder text = new StringBuilder(String.valueOf(ForgeRegistries.BLOCKS.getKey(block)));
        values.forEach((property, value) -> text.append(text.indexOf("[") < 0 ? "[" : ",")
                .append(property.getName()).append('=').append(String.valueOf(value).toLowerCase(Locale.ROOT)));
        return values.isEmpty() ? text.toString() : text.append(']').toString();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static BlockState parse(String text) {
        int bracket = text.indexOf('[');
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(bracket < 0 ? text : text.substring(0, bracket)));
        if (block == null) throw new IllegalArgumentException("Unknown block type '" + text + "'");
        BlockState state = block.defaultBlockState();
        if (bracket < 0) return state;
        for (String pair : text.substring(bracket + 1, text.length() - 1).split(",")) {
            String[] parts = pair.split("=");
            Property property = state.values.keySet().stream().filter(known -> known.getName().equals(parts[0])).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Unknown property '" + parts[0] + "' of " + text));
            Object current = state.values.get(property);
            state = state.setValue(property, current instanceof Enum<?> value
                    ? Enum.valueOf(value.getDeclaringClass(), parts[1].toUpperCase(Locale.ROOT)) : Boolean.valueOf(parts[1]));
        }
        return state;
    }

    @Override
    public String toString() { return "Block{" + id() + "}"; }
}
