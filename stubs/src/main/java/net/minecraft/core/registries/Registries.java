// Stand-in for Minecraft's Registries: the keys of the registries that the mod fills.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Only three registry keys exist in this stub; the game's Registries declares many more.
 */
public final class Registries {
    public static final ResourceKey<Block> BLOCK = new ResourceKey<>(ResourceLocation.withDefaultNamespace("block"));
    public static final ResourceKey<Item> ITEM = new ResourceKey<>(ResourceLocation.withDefaultNamespace("item"));
    public static final ResourceKey<BlockEntityType<?>> BLOCK_ENTITY_TYPE =
            new ResourceKey<>(ResourceLocation.withDefaultNamespace("block_entity_type"));

    private Registries() {}
}
