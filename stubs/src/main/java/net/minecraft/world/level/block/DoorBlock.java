// Stand-in for Minecraft 1.20.1's DoorBlock (the game is not served here): two halves, solid only when closed.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;

public class DoorBlock extends Block {
    public static final Property<Boolean> f_52727_ = new Property<>("open");
    public static final Property<DoubleBlockHalf> f_52730_ = new Property<>("half");

    public DoorBlock() {
        super(true, false);
        registerDefaultState(new BlockState(this, Map.of(f_52727_, false, f_52730_, DoubleBlockHalf.LOWER)));
    }

    @Override
    public boolean collides(BlockState state) { return !state.m_61143_(f_52727_); }

    private static BlockPos otherHalf(BlockPos pos, BlockState state) {
        return state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? pos.m_6630_(1) : pos.m_7495_();
    }

    /** A lower half gets its upper half, with the same open state. */
    @Override
    public void onPlace(Level level, BlockPos pos, BlockState state) {
        if (state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER)
            level.setBlock(pos.m_6630_(1), state.setValue(f_52730_, DoubleBlockHalf.UPPER));
    }

    /** A door without one half loses the other too. */
    @Override
    public void onRemove(Level level, BlockPos pos, BlockState state) {
        BlockPos other = otherHalf(pos, state);
        if (level.m_8055_(other).m_60734_() == this) level.setBlock(other, Blocks.AIR.defaultBlockState());
    }
}
