/*
 * Defines the radio block. It creates a RadioBlockEntity for each placed block and gives that
 * entity a ticker only in client worlds. When the block is used, the server sends an
 * OpenRadioPayload carrying the block's position to the player who clicked.
 */
package com.example.netradio.block;

import com.example.netradio.NetRadio;
import com.example.netradio.network.OpenRadioPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Блок радио. ПКМ открывает экран радио у нажавшего игрока; block entity тикает только на клиенте.
 */
public class RadioBlock extends Block implements EntityBlock {
    public RadioBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadioBlockEntity(pos, state);
    }

    /**
     * Returns RadioBlockEntity::clientTick only when the world is client-side and the requested
     * type is the radio's own block-entity type. Otherwise it returns null, so nothing ticks. The
     * double cast is needed because the method reference is typed for RadioBlockEntity while the
     * signature asks for T.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Playback is client-side, so the server gets no ticker.
        return level.isClientSide && type == NetRadio.RADIO_BE.get()
                ? (BlockEntityTicker<T>) (BlockEntityTicker<RadioBlockEntity>) RadioBlockEntity::clientTick
                : null;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The server tells the clicking player's client to open the screen.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer, new OpenRadioPayload(pos));
        }
        // Gives SUCCESS on the client and CONSUME on the server; the tests check for CONSUME from
        // the server-side call.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
