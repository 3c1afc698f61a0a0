/*
 * Plugs the shared client code into NeoForge on the client side. The constructor first hands this
 * object to DorlaFenClient as its ClientPlatform. It then subscribes handlers on the mod bus
 * (keys, HUD layer, reload listener) and on the game bus (login, commands, tooltips, level
 * rendering, system chat, ticks). Each handler forwards the event's data to a shared class, and
 * the chat handler may also cancel the event. The ClientPlatform methods wrap loader-specific
 * calls so shared code can reach paths, mod lookup, model quads, sprites, block rendering and
 * command sending without touching NeoForge types.
 */
package dev.dorlafen.client.neoforge;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.dorlafen.client.ChromaCommand;
import dev.dorlafen.client.DorlaFenClient;
import dev.dorlafen.client.ClientPlatform;
import dev.dorlafen.client.Keys;
import dev.dorlafen.client.action.Capture;
import dev.dorlafen.client.action.HotbarFill;
import dev.dorlafen.client.index.BlockIndex;
import dev.dorlafen.client.ui.Hud;
import dev.dorlafen.client.ui.SettingsScreen;
import dev.dorlafen.client.ui.Tooltips;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * NeoForge entry point, loaded only on the {@code CLIENT} distribution. Every subscription is
 * registered on the event buses by explicit {@code addListener(Event.class, handler)} calls.
 */
@Mod(value = "dorlafen", dist = Dist.CLIENT)
public final class DorlaFenNeoForgeClient implements ClientPlatform {

    public DorlaFenNeoForgeClient(IEventBus modBus, ModContainer mod) {
        // Init runs before any listener is added, so the platform is already set whenever one of
        // the handlers below fires.
        DorlaFenClient.init(this);

        // The mods-screen "config" button opens our in-game settings screen.
        mod.registerExtensionPoint(IConfigScreenFactory.class,
                (container, parent) -> new SettingsScreen(parent));

        // Keybindings + our HUD layer — mod-bus events, so explicit Event.class types.
        modBus.addListener(RegisterKeyMappingsEvent.class,
                event -> Keys.ALL.forEach(event::register));

        // The layer id is dorlafen:hud, and the delta tracker is ignored, so Hud.render works only
        // from the GuiGraphics it receives.
        modBus.addListener(RegisterGuiLayersEvent.class,
                event -> event.registerAboveAll(
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("dorlafen", "hud"),
                        (graphics, deltaTracker) -> Hud.render(graphics)));

        // BlockIndex is registered as a reload listener, keyed by the loaded mods and their versions.
        modBus.addListener(RegisterClientReloadListenersEvent.class,
                event -> event.registerReloadListener(BlockIndex.install(
                        ModList.get().getMods().stream().map(m -> m.getModId() + " " + m.getVersion()).toList())));

        // NeoForge's game + client bus subscriptions.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingIn.class,
                event -> BlockIndex.get().worldJoined());

        // The command tree from ChromaCommand.build is registered on the client dispatcher, so it
        // is handled locally rather than by the server.
        NeoForge.EVENT_BUS.addListener(RegisterClientCommandsEvent.class,
                event -> event.getDispatcher().register(ChromaCommand.build()));

        // The event's own tooltip list is passed, so lines Tooltips.append adds go straight into
        // the tooltip being built.
        NeoForge.EVENT_BUS.addListener(ItemTooltipEvent.class,
                event -> Tooltips.append(event.getItemStack(), event.getToolTip()));

        // Capture renders after the entity pass of the level stage.
        NeoForge.EVENT_BUS.addListener(RenderLevelStageEvent.class, event -> {
            // This event fires for several render stages, and only AFTER_ENTITIES triggers
            // Capture, so it draws after entities are in place.
            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                // If the event carries no pose stack, a fresh identity PoseStack is used, so
                // Capture never receives null.
                Capture.render(event.getPoseStack() != null ? event.getPoseStack() : new PoseStack(),
                        event.getCamera().getPosition());
            }
        });

        // System messages that HotbarFill marks as its own feedback are hidden.
        NeoForge.EVENT_BUS.addListener(ClientChatReceivedEvent.System.class, event -> {
            // The overlay flag is passed along so HotbarFill can treat action-bar messages
            // differently from chat-box messages.
            if (HotbarFill.hidesFeedback(event.getMessage(), event.isOverlay())) {
                // A cancelled system message is not shown to the player.
                event.setCanceled(true);
            }
        });

        // The Post variant runs the shared tick after the client's own tick work for that frame.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class,
                event -> DorlaFenClient.tick(Minecraft.getInstance()));
    }

    // ---- ClientPlatform --------------------------------------------------------------------

    @Override public java.nio.file.Path configDir() { return FMLPaths.CONFIGDIR.get(); }

    /**
     * The game directory comes from FML's path registry, as does the config directory above.
     */
    @Override public java.nio.file.Path gameDir() { return FMLPaths.GAMEDIR.get(); }

    @Override public boolean isModLoaded(String modId) { return ModList.get().isLoaded(modId); }

    @Override
    public List<BakedQuad> quads(BakedModel model, BlockState state, Direction side, RandomSource random) {
        // Empty model data and a null render type request the model's quads without extra data and
        // without limiting them to one render layer.
        return model.getQuads(state, side, random, ModelData.EMPTY, null);
    }

    @Override
    public TextureAtlasSprite particleIcon(BakedModel model, BlockState state) {
        // The particle sprite is looked up with empty model data, so any state-dependent texture a
        // model provides through model data is not used.
        return model.getParticleIcon(ModelData.EMPTY);
    }

    @Override
    public void renderBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        // One block state is drawn through the client's block renderer with the caller's pose,
        // buffers, light and overlay, with empty model data and no render type.
        Minecraft.getInstance().getBlockRenderer()
                .renderSingleBlock(state, pose, buffers, light, overlay, ModelData.EMPTY, null);
    }

    @Override
    public void sendChatCommand(String command) {
        var connection = Minecraft.getInstance().getConnection();
        // The connection is null when not joined to a world or server, and in that case the
        // command is silently dropped.
        if (connection != null) connection.sendCommand(command);
    }
}
