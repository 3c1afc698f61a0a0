/*
 * Wires the client into Fabric. onInitializeClient first hands this object to DorlaFenClient as
 * its ClientPlatform. It then builds the block index and subscribes shared client code to Fabric's
 * key binding, HUD, resource reload, world join, command, tooltip, world render, chat and tick
 * hooks. The remaining methods implement ClientPlatform by delegating to FabricLoader or the
 * running game client, so shared code reaches loader paths, models, block drawing and the server
 * connection through this object.
 */
package dev.dorlafen.client.fabric;

import dev.dorlafen.client.ChromaCommand;
import dev.dorlafen.client.ClientPlatform;
import dev.dorlafen.client.DorlaFenClient;
import dev.dorlafen.client.Keys;
import dev.dorlafen.client.action.Capture;
import dev.dorlafen.client.action.HotbarFill;
import dev.dorlafen.client.index.BlockIndex;
import dev.dorlafen.client.ui.Hud;
import dev.dorlafen.client.ui.Tooltips;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_4013;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5819;
import net.minecraft.class_634;
import net.minecraft.class_777;

/**
 * Fabric entry point (the {@code client} entrypoint in fabric.mod.json). Registers, one for one, the
 * hooks the NeoForge entry registers, through the Fabric API.
 */
@Environment(EnvType.CLIENT)
public final class DorlaFenFabricClient implements ClientModInitializer, ClientPlatform {

    /**
     * Apart from init and BlockIndex.install, which run at once, each line here only subscribes a
     * callback that the game calls later.
     */
    @Override
    public void onInitializeClient() {
        // The platform is handed over before any subscription exists.
        DorlaFenClient.init(this);

        // Each key in Keys.ALL is registered with Fabric, so a key added there needs no change in
        // this file.
        Keys.ALL.forEach(KeyBindingHelper::registerKeyBinding);

        // The tick counter the callback supplies is ignored; Hud.render gets only the graphics
        // context.
        HudRenderCallback.EVENT.register((graphics, tickCounter) -> Hud.render(graphics));

        // Fabric wants an identifier on every reload listener, so the index's listener is wrapped.
        class_4013 index = BlockIndex.install(FabricLoader.getInstance().getAllMods().stream()
                .map(m -> m.getMetadata().getId() + " " + m.getMetadata().getVersion().getFriendlyString()).toList());
        // BlockIndex.install receives one "id version" string per loaded mod, built from each
        // mod's metadata, and returns a listener; the wrapper adds only an id and forwards each
        // reload to it.
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                // The id sits under the mod's own namespace with the path block_index, so it stays
                // apart from other mods' listener ids.
                return class_2960.method_60655(DorlaFenClient.MOD_ID, "block_index");
            }

            @Override
            public void method_14491(class_3300 manager) {
                // The resource manager is passed unchanged, so all reload work stays inside the
                // listener BlockIndex returned.
                index.method_14491(manager);
            }
        });

        // The handler, sender and client are ignored; on each join the current index is told
        // through worldJoined.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> BlockIndex.get().worldJoined());

        // The command tree is built anew by ChromaCommand.build each time Fabric fires this
        // callback.
        ClientCommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess) -> dispatcher.register(ChromaCommand.build()));

        // The context and tooltip type are dropped; Tooltips.append gets the stack and the line
        // list it adds to.
        ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> Tooltips.append(stack, lines));

        // As on NeoForge, a fresh stack stands in when the context has none.
        WorldRenderEvents.AFTER_ENTITIES.register(context -> Capture.render(
                context.matrixStack() != null ? context.matrixStack() : new class_4587(),
                context.camera().method_19326()));

        // System messages that HotbarFill marks as its own feedback are not shown.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> !HotbarFill.hidesFeedback(message, overlay));

        // DorlaFenClient.tick runs at the end of every client tick.
        ClientTickEvents.END_CLIENT_TICK.register(DorlaFenClient::tick);
    }

    // ---- ClientPlatform --------------------------------------------------------------------

    @Override public Path configDir() { return FabricLoader.getInstance().getConfigDir(); }

    @Override public Path gameDir() { return FabricLoader.getInstance().getGameDir(); }

    @Override public boolean isModLoaded(String modId) { return FabricLoader.getInstance().isModLoaded(modId); }

    @Override
    public List<class_777> quads(class_1087 model, class_2680 state, class_2350 side, class_5819 random) {
        // The state, side and random are passed straight to the model; this platform adds no extra
        // model data.
        return model.method_4707(state, side, random);
    }

    @Override
    public class_1058 particleIcon(class_1087 model, class_2680 state) {
        // The state argument goes unused here; the model's own particle sprite is returned
        // whatever the state.
        return model.method_4711();
    }

    @Override
    public void renderBlock(class_2680 state, class_4587 matrices, class_4597 buffers, int light, int overlay) {
        // Draws through the running client's block renderer with the caller's matrices, buffers,
        // light and overlay unchanged.
        class_310.method_1551().method_1541().method_3353(state, matrices, buffers, light, overlay);
    }

    @Override
    public void sendChatCommand(String command) {
        class_634 connection = class_310.method_1551().method_1562();
        // No connection exists outside a world, so the command is dropped.
        if (connection != null) connection.method_45730(command);
    }
}
