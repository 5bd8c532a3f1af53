/*
 * Registers the radio block, its block item and its block entity type through three deferred
 * registers, and in the constructor attaches those registers to the mod event bus together with
 * the network payload setup and the creative tab listener. Nothing here exists in the game until
 * the constructor hands each register to the bus. The block entity type's supplier calls
 * RADIO.get(), so it depends on the block being registered first.
 */
package com.example.netradio;

import com.example.netradio.block.RadioBlock;
import com.example.netradio.block.RadioBlockEntity;
import com.example.netradio.network.SetRadioPayload;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

// Главный класс мода: регистрирует блок радио, его предмет и block entity,
// а также подписывает обработчики на шину мода.
@Mod(NetRadio.MODID)
public class NetRadio {
    public static final String MODID = "netradio";
    public static final Logger LOGGER = LogUtils.getLogger();

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MODID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    /**
     * Block entity types have no dedicated register helper, so the generic register is created
     * with the registry key.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);

    // Блок радио с деревянными свойствами.
    public static final DeferredBlock<RadioBlock> RADIO = BLOCKS.registerBlock(
            "radio",
            RadioBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(1.5F)
                    .sound(SoundType.WOOD));

    /**
     * This reuses the name "radio". That is allowed because the block, item and block entity type
     * live in separate registries.
     */
    public static final DeferredItem<BlockItem> RADIO_ITEM =
            ITEMS.registerSimpleBlockItem("radio", RADIO);

    // Block entity, хранящая URL, флаг воспроизведения и громкость.
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadioBlockEntity>> RADIO_BE =
            BLOCK_ENTITIES.register(
                    "radio",
                    () -> BlockEntityType.Builder.of(RadioBlockEntity::new, RADIO.get()).build(null));

    /**
     * Each register must be attached to the bus here. Without that the deferred holders are never
     * filled, and any get() call on them fails.
     */
    public NetRadio(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        // The payload registration is a mod-bus listener, so the network channel is set up while
        // the mod loads.
        modEventBus.addListener(SetRadioPayload::register);
        modEventBus.addListener(NetRadio::addCreative);
    }

    private static void addCreative(BuildCreativeModeTabContentsEvent event) {
        // The event fires once for each tab, so the radio item is added to both the functional
        // blocks tab and the redstone blocks tab.
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS
                || event.getTabKey() == CreativeModeTabs.REDSTONE_BLOCKS) {
            event.accept(RADIO_ITEM);
        }
    }
}
