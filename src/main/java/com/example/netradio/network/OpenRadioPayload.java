/*
 * Sends a block position from server to client so the client opens the radio screen for it; the
 * handler queues that call onto the client's main thread rather than running it where the packet
 * arrives.
 */
package com.example.netradio.network;

import com.example.netradio.client.RadioClient;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenRadioPayload(BlockPos pos) implements CustomPacketPayload {
    public static final Type<OpenRadioPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("netradio", "open_radio"));
    /**
     * The wire form is just the position, mapped into and out of the record.
     */
    public static final StreamCodec<ByteBuf, OpenRadioPayload> STREAM_CODEC = BlockPos.STREAM_CODEC.map(
            OpenRadioPayload::new,
            OpenRadioPayload::pos);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    static void handle(OpenRadioPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> RadioClient.openScreen(payload.pos));
    }
}
