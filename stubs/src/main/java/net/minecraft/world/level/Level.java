// Stand-in for Minecraft's Level: block states and block entities by position, and their tickers.
// A server level that the client has joined sends its block changes and block entity updates to
// the client's level, as the game's connection does.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};
    public final boolean isClientSide;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<BlockPos, BlockEntityTicker<BlockEntity>> tickers = new LinkedHashMap<>();

    public Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }

    /**
     * Any x and z count as loaded here; the game checks whether the chunk at pos is loaded.
     */
    public boolean isLoaded(BlockPos pos) {
        return pos.y() >= -64 && pos.y() < 320;
    }

    /**
     * Always true here; the game's server level also refuses positions under spawn protection or
     * outside the world border.
     */
    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    /**
     * An empty position gives null here, where the game gives air.
     */
    public BlockState getBlockState(BlockPos pos) {
        return states.get(pos);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    @SuppressWarnings("unchecked")
    public void setBlock(BlockPos pos, BlockState state, int flags) {
        removeBlock(pos, false);
        states.put(pos, state);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
            blockEntity.setLevel(this);
            blockEntities.put(pos, blockEntity);
            BlockEntityTicker<BlockEntity> ticker =
                    entityBlock.getTicker(this, state, (BlockEntityType<BlockEntity>) blockEntity.getType());
            if (ticker != null) tickers.put(pos, ticker);
        }
        Level client = joinedClientLevel();
        if (client != null && (flags & Block.UPDATE_CLIENTS) != 0) {
            client.setBlock(pos, state, flags);
            sendBlockUpdated(pos, state, state, flags);
        }
    }

    public void removeBlock(BlockPos pos, boolean isMoving) {
        states.remove(pos);
        blockEntities.remove(pos);
        tickers.remove(pos);
        Level client = joinedClientLevel();
        if (client != null) client.removeBlock(pos, isMoving);
    }

    /**
     * Applied to the client at once here; the game's server sends it on a later tick.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        Level client = joinedClientLevel();
        BlockEntity blockEntity = blockEntities.get(pos);
        if (client != null && blockEntity != null && (flags & Block.UPDATE_CLIENTS) != 0
                && blockEntity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet
                && client.getBlockEntity(packet.pos()) != null) {
            client.getBlockEntity(packet.pos()).loadWithComponents(packet.tag(), client.registryAccess());
        }
    }

    public void tickBlockEntities() {
        tickers.forEach((pos, ticker) -> ticker.tick(this, pos, states.get(pos), blockEntities.get(pos)));
    }

    private Level joinedClientLevel() {
        Minecraft minecraft = Minecraft.getInstance();
        return !isClientSide && minecraft.serverPlayer != null && minecraft.serverPlayer.level() == this ? minecraft.level : null;
    }
}
