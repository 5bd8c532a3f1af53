/*
 * Handles a client request to change a radio's volume. The handler queues work on the server
 * thread and reuses SetRadioPayload's editableRadio gate for the distance, permission and event
 * checks. It applies the float only when that gate yields a radio.
 */
package com.example.netradio.network;

import com.example.netradio.block.RadioBlockEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SetVolumePayload(BlockPos pos, float volume) implements CustomPacketPayload {
    public static final Type<SetVolumePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("netradio", "set_volume"));
    public static final StreamCodec<ByteBuf, SetVolumePayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, SetVolumePayload::pos,
            ByteBufCodecs.FLOAT, SetVolumePayload::volume,
            SetVolumePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(SetVolumePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // A null result covers both a failed check and a position holding no radio block
            // entity; either way the request is dropped without a reply.
            RadioBlockEntity radio = SetRadioPayload.editableRadio(context.player(), payload.pos());
            if (radio != null) {
                radio.setVolume(payload.volume());
            }
        });
    }
}
