// Stand-in for Forge's mod loader (FML) and the game's integrated client+server start (host): loads the mod once per JVM, runs one world with one player and its client.
package host;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.valkyrienskies.core.internal.ServerShipWorld;
import org.valkyrienskies.mod.api.ValkyrienSkies;

/**
 * One game: an integrated server (overworld, nether, end) saved in a folder, one player, and the client that shows
 * it. {@link #start()} starts a new world, {@link #run} performs actions and returns what they printed,
 * {@link #stop()} stops it. The mod itself is constructed and its registries are filled once per JVM, as in the
 * game; several games may run one after the other.
 */
public final class Game {
    static final String MOD_ID = "hyperdrive";
    static final String MOD_CLASS = "com.talvelix.hyperdrive.HyperdriveMod";
    private static final long SEED = 20_230_612L;
    private static final GameProfile PROFILE = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
    /** The frame is drawn at the end of the tick it shows. */
    private static final float PARTIAL_TICK = 1.0f;
    private static final Map<BlockEntityType<?>, BlockEntityRenderer<BlockEntity>> RENDERERS = new LinkedHashMap<>();
    private static String modLog;

    final Path dir;
    final Minecraft mc = Minecraft.m_91087_();
    final Camera camera = new Camera();
    final Actions actions = new Actions(this);
    MinecraftServer server;
    Commands commands;
    ServerPlayer player;
    /** What the last frame drew: the HUD and the open screen. */
    GuiGraphics hud = new GuiGraphics();
    GuiGraphics frame = new GuiGraphics();
    /** The last frame's camera yaw and pitch (after the camera angle event) and field-of-view modifier. */
    final float[] view = new float[2];
    float fov = 1f;
    private String startOutput;
    private boolean running;

    private Game(Path dir) {
        this.dir = dir;
    }

    // ---- the public API (the launcher and tests) ----

    /** Loads the mod (first call only) and starts a new world in a fresh folder, with the player logged in. */
    public static Game start() {
        try {
            Game game = new Game(Files.createTempDirectory("hyperdrive-world"));
            game.startOutput = capture(() -> {
                loadMod();
                System.out.print(modLog);
                game.newWorld();
                game.startServer(false);
                game.login();
            });
            return game;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What the start printed: the mod's start-up lines and the login. */
    public String startOutput() {
        return startOutput;
    }

    /** Performs the action lines (each echoed as "> line") and returns what they printed. */
    public String run(String... lines) {
        return capture(() -> {
            for (String line : lines) perform(line);
        });
    }

    /** Performs one action line, printing to standard output (skips blanks and # comments). */
    public void perform(String line) {
        String trimmed = line.strip();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) return;
        System.out.println("> " + trimmed);
        try {
            actions.perform(trimmed);
            if (running) flush();
        } catch (IllegalArgumentException e) {
            if (e.getStackTrace().length > 0 && e.getStackTrace()[0].getClassName().startsWith("host.")) {
                System.out.println("[error] " + e.getMessage());
            } else {
                System.out.println("[error] " + e);
                e.printStackTrace();
            }
        } catch (RuntimeException e) {
            System.out.println("[error] " + e);
            e.printStackTrace();
        }
    }

    /** Logs the player out and stops the server (stopping events, save, stopped event). */
    public void stop() {
        if (!running) return;
        logout();
        stopServer();
    }

    public MinecraftServer server() { return server; }

    public ServerPlayer player() { return player; }

    // ---- mod loading (FML), once per JVM ----

    private static synchronized void loadMod() {
        if (modLog != null) return;
        modLog = capture(Game::constructMod);
    }

    private static void constructMod() {
        DistExecutor.dist = Dist.CLIENT;
        // The game's own registries come first.
        try {
            for (String c : List.of("net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
                    "net.minecraft.world.entity.EntityType", "net.minecraft.world.entity.ai.village.poi.PoiTypes")) {
                Class.forName(c);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Actions.registerHostData();
        // The other mod is entered with a fixed version whenever one of its classes is on the
        // class path. FML instead lists only mods it found as mod files and reads each version
        // from that mod's own metadata.
        if (present("journeymap.client.ui.UIManager")) ModList.get().add("journeymap", "5.9.7");
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        String version = ModList.get().getModContainerById(MOD_ID).map(m -> m.getModInfo().getVersion().toString())
                .orElseThrow(() -> new IllegalStateException("no " + MOD_ID + " in META-INF/mods.toml"));
        System.out.println("[start] loading " + MOD_ID + " " + version + " (physical side CLIENT, journeymap "
                + (ModList.get().isLoaded("journeymap") ? "present" : "absent") + ")");
        Class<?> modClass;
        try {
            modClass = Class.forName(MOD_CLASS);
            if (!modClass.isAnnotationPresent(Mod.class)) throw new IllegalStateException(MOD_CLASS + " has no @Mod");
            modClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("constructing " + MOD_CLASS, e);
        }
        int subscribers = 0;
        for (Class<?> c : modClasses(modClass)) {
            Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (s == null || !(s.modid().isEmpty() || s.modid().equals(MOD_ID)) || !List.of(s.value()).contains(DistExecutor.dist)) continue;
            s.bus().bus().register(c);
            subscribers++;
        }
        RegisterEvent.postAll(modBus);
        modBus.post(new FMLClientSetupEvent());
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        renderers.blockEntityRenderers.forEach((type, provider) -> RENDERERS.put(type, rendererOf(provider)));
        System.out.println("[start] " + subscribers + " event subscriber classes registered; " + count("block") + " blocks, "
                + count("item") + " items, " + count("block_entity_type") + " block entity types, " + count("menu")
                + " menus, " + RENDERERS.size() + " block entity renderers");
    }

    @SuppressWarnings("unchecked")
    private static BlockEntityRenderer<BlockEntity> rendererOf(BlockEntityRendererProvider<?> provider) {
        return (BlockEntityRenderer<BlockEntity>) provider.m_173570_(new BlockEntityRendererProvider.Context());
    }

    private static long count(String registry) {
        return BuiltInRegistries.registry(new ResourceLocation(registry)).keySet().stream()
                .filter(id -> id.m_135827_().equals(MOD_ID)).count();
    }

    private static boolean present(String className) {
        try {
            Class.forName(className, false, Game.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Every class of the mod's package, read from the directory or jar the mod class was loaded from, as FML scans a mod file. */
    private static List<Class<?>> modClasses(Class<?> modClass) {
        String pkg = modClass.getPackageName().replace('.', '/') + "/";
        List<String> names = new ArrayList<>();
        try {
            File root = new File(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (root.isDirectory()) {
                try (Stream<Path> files = Files.walk(root.toPath().resolve(pkg))) {
                    files.map(p -> root.toPath().relativize(p).toString().replace(File.separatorChar, '/')).forEach(names::add);
                }
            } else {
                try (JarFile jar = new JarFile(root)) {
                    jar.stream().map(e -> e.getName()).filter(n -> n.startsWith(pkg)).forEach(names::add);
                }
            }
            List<Class<?>> out = new ArrayList<>();
            for (String n : names) {
                if (n.endsWith(".class")) out.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, modClass.getClassLoader()));
            }
            return out;
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("scanning the mod's classes", e);
        }
    }

    // ---- the server ----

    /** A new world in this process: what the last world left in the host's process-wide stores goes. */
    private void newWorld() {
        SimpleChannel.clearQueue();
        NetworkHooks.OPENINGS.clear();
        ForgeChunkManager.clearTickets();
    }

    /** Starts the server (from the saved world when {@code load}): commands, tags, levels, forced chunks, then ServerStartedEvent. */
    void startServer(boolean load) {
        server = new MinecraftServer(SEED);
        if (load) server.load(dir);
        try {
            ServerShipWorld.load(server, dir.resolve("ships.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ServerLifecycleHooks.setCurrentServer(server);
        commands = new Commands();
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent());
        for (ServerLevel level : server.m_129785_()) ForgeChunkManager.reinstatePersistentChunks(level);
        if (!load) {
            ServerLevel overworld = server.m_129783_();
            // This lays a fixed 17 by 17 stone floor at height 64 around the origin, where the
            // game would generate terrain from the seed. Flags 2 and 16 send the change to clients
            // and skip the neighbour shape updates.
            for (int x = -8; x <= 8; x++)
                for (int z = -8; z <= 8; z++) overworld.m_7731_(new BlockPos(x, 64, z), Blocks.STONE.m_49966_(), 2 | 16);
        }
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        running = true;
        System.out.println("[start] server started: " + String.join(", ", levelNames()) + (load ? " (loaded)" : ""));
    }

    private List<String> levelNames() {
        List<String> out = new ArrayList<>();
        for (ServerLevel level : server.m_129785_()) out.add(level.m_46472_().m_135782_().toString());
        return out;
    }

    void stopServer() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        server.save(dir);
        try {
            ValkyrienSkies.getShipWorld(server).save(dir.resolve("ships.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
        ServerLifecycleHooks.setCurrentServer(null);
        running = false;
        System.out.println("[stop] server stopped, world saved");
    }

    /** The player joins: from its saved data if any, else standing on the floor; then its client joins. */
    void login() {
        Path file = dir.resolve("player.dat");
        ServerLevel level = server.m_129783_();
        CompoundTag saved = null;
        if (Files.exists(file)) {
            try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
                saved = CompoundTag.read(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            ServerLevel savedLevel = levelByName(saved.m_128461_("Dimension"));
            if (savedLevel != null) level = savedLevel;
        }
        player = new ServerPlayer(server, level, PROFILE);
        if (saved != null) player.loadData(saved.m_128469_("Player"));
        else player.m_7678_(0.5, 65, 0.5, 0f, 0f);
        server.m_6846_().add(player);
        level.m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        joinClient(level);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        System.out.println("[login] " + PROFILE.getName() + " in " + level.m_46472_().m_135782_() + " at "
                + Actions.xyz(player.m_20182_()));
        flush();
    }

    /** The client leaves (LoggingOut), then the server lets the player go: logout event, save, menu closed, removed. */
    void logout() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        mc.m_91152_(null);
        mc.f_91073_ = null;
        mc.f_91074_ = null;
        mc.m_91118_(null);
        player.disconnect();
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (player.f_36096_ != player.inventoryMenu) player.m_6915_();
        CompoundTag saved = new CompoundTag();
        saved.m_128365_("Player", player.saveData());
        saved.m_128359_("Dimension", player.m_9236_().m_46472_().m_135782_().toString());
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(dir.resolve("player.dat")))) {
            saved.write(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        player.m_8127_();
        player.m_9236_().removeEntity(player);
        server.m_6846_().remove(player);
        System.out.println("[logout] " + PROFILE.getName());
    }

    ServerLevel levelByName(String name) {
        if (name == null || name.isEmpty()) return null;
        String path = name.contains(":") ? name.substring(name.indexOf(':') + 1) : name;
        if (path.equals("nether")) path = "the_nether";
        if (path.equals("end")) path = "the_end";
        for (ServerLevel level : server.m_129785_()) if (level.m_46472_().m_135782_().m_135815_().equals(path)) return level;
        return null;
    }

    // ---- the client ----

    /** The client's level and player for the server level the player is in (at login and on a dimension change). */
    private void joinClient(ServerLevel level) {
        ClientLevel clientLevel = new ClientLevel(level.m_46472_(), level.m_6042_());
        clientLevel.show(level);
        LocalPlayer local = new LocalPlayer(clientLevel, PROFILE);
        clientLevel.m_7967_(local);
        mc.f_91073_ = clientLevel;
        mc.f_91074_ = local;
        player.inventoryMenu.peer = local.inventoryMenu;
        if (player.f_36096_ != player.inventoryMenu) player.m_6915_();
        syncClient();
    }

    /** What the game's packets tell the client each tick: the player's place, look, hand and inventory, the clock. */
    void syncClient() {
        ServerLevel level = player.m_284548_();
        if (mc.f_91073_ == null || mc.f_91073_.m_46472_() != level.m_46472_()) joinClient(level);
        LocalPlayer local = mc.f_91074_;
        local.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        local.setShiftKeyDown(player.m_6144_());
        local.m_150109_().selected = player.m_150109_().selected;
        player.inventoryMenu.m_38946_();
        mc.f_91073_.syncTime(level.m_46467_(), level.m_46468_());
    }

    /** The connection at work: packets both ways until none are left, menus opened and closed on both sides. */
    void flush() {
        // At most 16 rounds run, so anything still queued after them waits for the next flush. A
        // real connection keeps delivering packets with no such cap, on its own threads.
        for (int round = 0; round < 16; round++) {
            // Packets sent before a screen closed reach the server before its close, as on the wire.
            int delivered = SimpleChannel.deliver(player);
            syncMenus();
            syncClient();
            if (delivered == 0 && NetworkHooks.OPENINGS.isEmpty()) break;
            openMenus();
        }
    }

    private void openMenus() {
        for (NetworkHooks.Opening o; (o = NetworkHooks.OPENINGS.poll()) != null; ) {
            if (o.player() != player || player.f_36096_ != o.menu()) continue;
            LocalPlayer local = mc.f_91074_;
            AbstractContainerMenu copy = o.menu().getType().create(o.menu().f_38840_, local.m_150109_(), o.extraData());
            o.menu().peer = copy;
            local.f_36096_ = copy;
            o.menu().m_38946_();
            if (MenuScreens.open(o.menu().getType(), copy, local.m_150109_(), o.title()) == null) {
                System.out.println("[error] no screen registered for the menu " + o.title().getString());
            }
        }
    }

    /** A container closed on one side closes on the other (the game's close packets both ways). */
    private void syncMenus() {
        LocalPlayer local = mc.f_91074_;
        if (local == null) return;
        AbstractContainerMenu open = player.f_36096_;
        if (local.f_36096_ == local.inventoryMenu) return;
        boolean serverClosed = open == player.inventoryMenu || open.peer != local.f_36096_;
        boolean clientClosed = !(mc.f_91080_ instanceof AbstractContainerScreen<?>);
        if (!serverClosed && !clientClosed) return;
        if (serverClosed && !clientClosed) mc.m_91152_(null);
        if (clientClosed && !serverClosed) player.m_6915_();
        local.f_36096_ = local.inventoryMenu;
    }

    // ---- the tick ----

    void tick() {
        // Server and client work run in turn on the calling thread, so each server tick is
        // followed by exactly one client tick and one frame. The game runs the integrated server
        // on a thread of its own, with no such lockstep.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        server.tick();
        player.tickMenus();
        player.pickUpItems();
        ValkyrienSkies.getShipWorld(server).tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        flush();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (mc.f_91080_ != null) mc.f_91080_.tick();
        ComputeFovModifierEvent fovEvent = new ComputeFovModifierEvent(1f);
        MinecraftForge.EVENT_BUS.post(fovEvent);
        fov = fovEvent.getNewFovModifier();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        mc.m_91106_().tick();
        flush();
        render();
    }

    /** One frame: camera, fog, the world's render stages with the block entity renderers, the HUD, the open screen. */
    void render() {
        Entity eye = mc.cameraEntity();
        if (eye == null) return;
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(PARTIAL_TICK, eye.m_146908_(), eye.m_146909_(), 0f);
        MinecraftForge.EVENT_BUS.post(angles);
        view[0] = angles.getYaw();
        view[1] = angles.getPitch();
        // Players always get 1.62, the standing eye height, whereas the game lowers the eye while
        // the player crouches or swims.
        angles.apply(camera, eye.m_20182_().m_82520_(0, eye instanceof Player ? 1.62 : eye.m_20206_() * 0.85, 0));
        // The sky colour is fixed per dimension here, while the game computes it from the biome
        // and, in the overworld, from the time of day and the weather.
        float[] sky = skyColour(mc.f_91073_.m_46472_());
        ViewportEvent.ComputeFogColor fog = new ViewportEvent.ComputeFogColor(PARTIAL_TICK, sky[0], sky[1], sky[2]);
        MinecraftForge.EVENT_BUS.post(fog);
        RenderSystem.fogColor[0] = fog.getRed();
        RenderSystem.fogColor[1] = fog.getGreen();
        RenderSystem.fogColor[2] = fog.getBlue();
        // Fog start and end are fixed at 144 and 160 blocks, while the game derives them from the
        // render distance.
        RenderSystem.setShaderFogStart(144f);
        RenderSystem.setShaderFogEnd(160f);
        RenderSystem.fogShape = FogShape.SPHERE;
        ViewportEvent.RenderFog fogRange = new ViewportEvent.RenderFog(PARTIAL_TICK, 144f, 160f, FogShape.SPHERE);
        MinecraftForge.EVENT_BUS.post(fogRange);
        fogRange.apply();
        PoseStack pose = new PoseStack();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY, pose, PARTIAL_TICK, camera));
        var buffers = mc.m_91269_().m_110104_();
        for (BlockEntity be : List.copyOf(mc.f_91073_.allBlockEntities().values())) {
            BlockEntityRenderer<BlockEntity> renderer = RENDERERS.get(be.type());
            // Every block entity of the client level is drawn here, with no distance or view
            // culling, at full-bright light with no overlay, and with the pose left untranslated.
            // The game's dispatcher culls by distance, moves the pose to the block's position
            // relative to the camera and uses the light at that block.
            if (renderer != null) renderer.m_6922_(be, PARTIAL_TICK, pose, buffers, 0xF000F0, 0xA0000);
        }
        buffers.m_109911_();
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, pose, PARTIAL_TICK, camera));
        buffers.m_109911_();
        hud = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(hud));
        frame = new GuiGraphics();
        if (mc.f_91080_ != null) mc.f_91080_.m_88315_(frame, actions.mouseX, actions.mouseY, PARTIAL_TICK);
    }

    private static float[] skyColour(ResourceKey<Level> dimension) {
        if (dimension == Level.f_46429_) return new float[] {0.2f, 0.03f, 0.03f};
        if (dimension == Level.f_46430_) return new float[] {0.04f, 0.03f, 0.05f};
        return new float[] {0.7f, 0.82f, 1.0f};
    }

    // ---- output ----

    /** Runs {@code work} with standard output captured, and returns what it printed (tests use it for work done outside an action). */
    public static String capture(Runnable work) {
        PrintStream was = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            work.run();
        } finally {
            System.out.flush();
            System.setOut(was);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
