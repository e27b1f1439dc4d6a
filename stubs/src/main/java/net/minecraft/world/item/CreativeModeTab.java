// Stand-in for Minecraft 1.20.1's CreativeModeTab (the game is not served here): a tab of the creative inventory.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final List<Item> displayItems = new ArrayList<>();

    public List<Item> getDisplayItems() { return displayItems; }

    public interface Output {
        void m_246326_(ItemLike item);
    }
}
