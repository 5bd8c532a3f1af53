/*
 * Keeps each radio block's URL, playing flag and volume, saves them to NBT and mirrors them to
 * clients. Each setter stores its values and then calls sync(), which marks the data dirty and
 * triggers a block update. That update sends getUpdatePacket(), whose payload is the full saved
 * tag, so clients rebuild the same fields through loadAdditional. On the client, clientTick passes
 * the entity to RadioClient, which decides whether audio runs.
 */
package com.example.netradio.block;

import com.example.netradio.NetRadio;
import com.example.netradio.client.RadioClient;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Block entity радио. Хранит URL радио, состояние «воспроизводится/остановлено»
 * и громкость. Само воспроизведение ведёт клиент.
 */
public class RadioBlockEntity extends BlockEntity {
    /**
     * This value is used for new blocks, for NaN input and for saved tags that have no Volume key.
     */
    public static final float DEFAULT_VOLUME = 1.0F;
    /**
     * An empty URL counts as "no station", and RadioClient will not start a stream for it.
     */
    private String url = "";
    private boolean playing;
    private float volume = DEFAULT_VOLUME;

    public RadioBlockEntity(BlockPos pos, BlockState state) {
        // This resolves the registered type, so an instance can only be built after block entity
        // registration.
        super(NetRadio.RADIO_BE.get(), pos, state);
    }

    public String getUrl() { return url; }
    public boolean isPlaying() { return playing; }
    public float getVolume() { return volume; }

    /** Сохранение состояния и отправка обновления клиентам (через блок-обновление). */
    public void setState(String url, boolean playing) {
        // Both fields change before a single sync, so clients get one update with a matching URL
        // and playing flag.
        this.url = url;
        this.playing = playing;
        sync();
    }

    public void setVolume(float volume) {
        this.volume = clampVolume(volume);
        sync();
    }

    /** Ограничивает громкость диапазоном 0..1; NaN заменяется громкостью по умолчанию. */
    public static float clampVolume(float volume) {
        // Examples: 1.7 gives min(1, 1.7) = 1. Then -0.3 gives max(0, -0.3) = 0. NaN is replaced
        // up front because Math.min and Math.max would pass NaN through.
        return Float.isNaN(volume) ? DEFAULT_VOLUME : Math.max(0.0F, Math.min(1.0F, volume));
    }

    private void sync() {
        setChanged();
        // The level is null before the entity is placed in a world. In that case only the dirty
        // flag is set.
        if (level != null) {
            // The block state itself does not change, so the same state is passed as both the old
            // and the new state.
            BlockState state = getBlockState();
            // UPDATE_CLIENTS — рассылает обновление клиентам
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        // These keys must match the ones read in loadAdditional.
        tag.putString("Url", url);
        tag.putBoolean("Playing", playing);
        tag.putFloat("Volume", volume);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        url = tag.getString("Url");
        playing = tag.getBoolean("Playing");
        // Missing keys give "" and false for URL and playing. Volume is checked explicitly, and
        // loaded values are clamped like setter input.
        volume = tag.contains("Volume") ? clampVolume(tag.getFloat("Volume")) : DEFAULT_VOLUME;
    }

    // getUpdateTag() возвращает полный NBT, а getUpdatePacket() упаковывает block entity
    // для отправки клиентам.
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) {
        // This calls saveAdditional, so chunk-load sync carries the same three fields as the
        // update packet.
        return saveWithoutMetadata(provider);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /** Клиентский тик — управляет запуском/остановкой потока и обновлением громкости. */
    public static void clientTick(Level level, BlockPos pos, BlockState state, RadioBlockEntity radio) {
        // Only the entity is forwarded. RadioClient reads the position from it and tracks streams
        // per position.
        RadioClient.tick(radio);
    }
}
