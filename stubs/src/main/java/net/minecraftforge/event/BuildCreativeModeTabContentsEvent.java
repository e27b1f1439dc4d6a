// Stand-in for Forge 47's BuildCreativeModeTabContentsEvent (Forge is not served here): fired once per tab.
package net.minecraftforge.event;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event implements CreativeModeTab.Output {
    private final ResourceKey<CreativeModeTab> key;
    private final CreativeModeTab tab;

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> key, CreativeModeTab tab) {
        this.key = key;
        this.tab = tab;
    }

    public ResourceKey<CreativeModeTab> getTabKey() { return key; }

    /**
     * Adds directly to the tab's items, ignoring the search-tab visibility Forge tracks.
     */
    @Override
    public void m_246326_(ItemLike item) { tab.getDisplayItems().add(item.asItem()); }
}
