/*
 * Defines the client-to-server request that sets a radio's stream URL and play state, and
 * registers it alongside the volume and open-screen payloads. Its handler runs on the server
 * thread and checks a non-empty URL against the allow list. It then asks editableRadio for the
 * target radio, which returns one only when the chunk is loaded, the player is close enough, and
 * the build, interaction and fired right-click checks all pass. The volume payload reuses that
 * same gate.
 */
package com.example.netradio.network;

import com.example.netradio.RadioUrls;
import com.example.netradio.block.RadioBlockEntity;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SetRadioPayload(BlockPos pos, String url, boolean playing) implements CustomPacketPayload {
    public static final Type<SetRadioPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("netradio", "set_radio"));
    /**
     * The URL field is capped at 1024 characters by the string codec.
     */
    public static final StreamCodec<ByteBuf, SetRadioPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, SetRadioPayload::pos,
            ByteBufCodecs.stringUtf8(1024), SetRadioPayload::url,
            ByteBufCodecs.BOOL, SetRadioPayload::playing,
            SetRadioPayload::new);
    /**
     * This is a squared distance, so the limit is 8 blocks from the block center. A player 8
     * blocks away gives 64 and passes; one 9 away gives 81 and is refused.
     */
    private static final double MAX_EDIT_DISTANCE_SQR = 64.0D;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("3")
                .playToServer(TYPE, STREAM_CODEC, SetRadioPayload::handle)
                .playToServer(SetVolumePayload.TYPE, SetVolumePayload.STREAM_CODEC, SetVolumePayload::handle)
                .playToClient(OpenRadioPayload.TYPE, OpenRadioPayload.STREAM_CODEC, OpenRadioPayload::handle);
    }

    // Fires the right-click event so that other mods can veto the interaction.
    public static boolean mayUse(Player player, BlockPos pos) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        PlayerInteractEvent.RightClickBlock event = CommonHooks.onRightClickBlock(
                player, InteractionHand.MAIN_HAND, pos, hit);
        // A TriState.DEFAULT use result still counts as allowed; only an explicit FALSE or a
        // cancelled event refuses.
        return !event.isCanceled() && event.getUseBlock() != TriState.FALSE;
    }

    static RadioBlockEntity editableRadio(Player player, BlockPos pos) {
        Level level = player.level();
        // The loaded check comes first so the later lookups never reach an unloaded chunk.
        // Short-circuiting means the event-firing mayUse runs last, and only once the cheaper
        // checks pass.
        if (!level.isLoaded(pos)
                || player.distanceToSqr(Vec3.atCenterOf(pos)) > MAX_EDIT_DISTANCE_SQR
                || !player.mayBuild() || !level.mayInteract(player, pos) || !mayUse(player, pos)) {
            return null;
        }
        return level.getBlockEntity(pos) instanceof RadioBlockEntity radio ? radio : null;
    }

    private static void handle(SetRadioPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            String url = payload.url().trim();
            if (!url.isEmpty() && !RadioUrls.isAllowed(url)) {
                return;
            }

            RadioBlockEntity radio = editableRadio(context.player(), payload.pos());
            if (radio != null) {
                // An empty URL always stops playback: a URL of only spaces trims to empty, skips
                // the allow list and is stored with playing false.
                radio.setState(url, payload.playing() && !url.isEmpty());
            }
        });
    }
}
