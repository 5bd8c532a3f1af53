package com.example.netradio.client;

import com.example.netradio.NetRadio;
import com.example.netradio.block.RadioBlockEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Клиентский диспетчер: конкретный блок-радио + URL -> {@link RadioStream}, который
 * слышен игроку. Радио запускается, когда игрок подходит ближе {@code RANGE} блоков и
 * блок включён; стоит отойти за {@code STOP_RANGE} (или выключить радио) — поток
 * останавливается. Гистерезис (RANGE → STOP_RANGE) намеренно не даёт потоку дёргаться,
 * когда игрок стоит ровно на границе.
 */
@EventBusSubscriber(modid = NetRadio.MODID, value = Dist.CLIENT)
public final class RadioClient {
    public static final double RANGE = 48.0;
    private static final double STOP_RANGE = 56.0;
    /**
     * Если поток не обновляли столько тиков, считаем блок выгруженным (чанк ушёл из
     * памяти) и останавливаем воспроизведение.
     */
    private static final int UNSEEN_TICKS_BEFORE_STOP = 20;

    /**
     * Keys are always immutable positions; a mutable BlockPos key could change after insertion and
     * be lost.
     */
    private static final Map<BlockPos, RadioStream> STREAMS = new HashMap<>();
    private static final Map<BlockPos, Long> LAST_SEEN = new HashMap<>();
    /**
     * Only the maps are cleared on leaving a world, so the counter keeps rising across worlds.
     */
    private static long tickCounter;

    private RadioClient() {}

    public static void openScreen(BlockPos pos) {
        Minecraft.getInstance().setScreen(new RadioScreen(pos.immutable()));
    }

    public static void tick(RadioBlockEntity radio) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        BlockPos pos = radio.getBlockPos().immutable();
        double dist = Math.sqrt(mc.player.distanceToSqr(Vec3.atCenterOf(pos)));
        RadioStream stream = STREAMS.get(pos);

        // Решаем, нужен ли поток прямо сейчас: радио включено, есть URL, и мы рядом.
        double threshold = stream == null ? RANGE : STOP_RANGE;
        boolean shouldPlay = radio.isPlaying() && !radio.getUrl().isEmpty() && dist < threshold;

        // Если радио больше не должно играть или URL сменился — останавливаем и обнуляем (будет пересоздан ниже).
        if (stream != null && (!shouldPlay || !stream.getUrl().equals(radio.getUrl()))) {
            stream.stop();
            STREAMS.remove(pos);
            LAST_SEEN.remove(pos);
            stream = null;
        }

        if (shouldPlay && stream == null) {
            stream = new RadioStream(radio.getUrl());
            stream.start();
            STREAMS.put(pos, stream);
        }

        // Раз блок тикает — он не выгружен; обновляем метку «когда видели».
        if (stream != null) {
            // onClientTick drops the stream once the counter is more than 20 ticks past this mark.
            LAST_SEEN.put(pos, tickCounter);

            // Линейное затухание с дистанцией + общая громкость и громкость пластинок игрока + собственная громкость радио.
            float distVolume = (float) Math.max(0.0, 1.0 - (dist / RANGE));
            float musicLevel = mc.options.getSoundSourceVolume(SoundSource.MASTER)
                    * mc.options.getSoundSourceVolume(SoundSource.RECORDS);
            stream.setVolume(distVolume * musicLevel * radio.getVolume());
        }
    }

    /** Последнее сообщение от этого потока, либо null, если потока нет. */
    @Nullable
    public static Component status(BlockPos pos) {
        RadioStream s = STREAMS.get(pos);
        return s == null ? null : s.getStatus();
    }

    /** Действительно ли этот поток прямо сейчас выдаёт звук. */
    public static boolean isActuallyPlaying(BlockPos pos) {
        RadioStream s = STREAMS.get(pos);
        return s != null && s.isPlayingAudio();
    }

    public static void stopAll() {
        STREAMS.values().forEach(RadioStream::stop);
        STREAMS.clear();
        LAST_SEEN.clear();
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        tickCounter++;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // Выгрузились из мира (вышли в главное меню) — не оставляем фоновые потоки.
            if (!STREAMS.isEmpty()) stopAll();
            return;
        }
        // Если блок не тикал дольше UNSEEN_TICKS_BEFORE_STOP тиков, его block entity
        // выгружен — останавливаем поток и убираем запись.
        Iterator<Map.Entry<BlockPos, RadioStream>> it = STREAMS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<BlockPos, RadioStream> entry = it.next();
            // A stream with no LAST_SEEN entry counts as far past and stops on this pass. The
            // value is halved so the subtraction cannot overflow.
            long lastSeen = LAST_SEEN.getOrDefault(entry.getKey(), Long.MIN_VALUE / 2);
            // it.remove() is used because removing from STREAMS directly while iterating would
            // throw ConcurrentModificationException.
            if (tickCounter - lastSeen > UNSEEN_TICKS_BEFORE_STOP) {
                entry.getValue().stop();
                LAST_SEEN.remove(entry.getKey());
                it.remove();
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Streams stop at logout instead of waiting for the level to become null.
        stopAll();
    }
}
