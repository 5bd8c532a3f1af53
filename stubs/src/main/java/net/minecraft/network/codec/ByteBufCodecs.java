// Stand-in for Minecraft's ByteBufCodecs: the codecs of plain values that the mod's payloads use.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.nio.charset.StandardCharsets;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);

    private ByteBufCodecs() {}

    /**
     * Int length, checked only on decode; the game writes a VarInt and checks length when encoding
     * too.
     */
    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buffer, value) -> {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            buffer.writeInt(bytes.length).writeBytes(bytes);
        }, buffer -> {
            String value = buffer.readCharSequence(buffer.readInt(), StandardCharsets.UTF_8).toString();
            if (value.length() > maxLength) {
                throw new DecoderException("String of " + value.length() + " characters is longer than " + maxLength);
            }
            return value;
        });
    }
}
