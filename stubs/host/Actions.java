// Stand-in for the game's player input (host): the launcher's action lines, each done as the player's client and the server would.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3d;
import org.joml.primitives.AABBdc;
import org.valkyrienskies.core.api.ships.LoadedServerShip;
import org.valkyrienskies.mod.api.ValkyrienSkies;
import org.valkyrienskies.mod.common.ValkyrienSkiesMod;

/** Reads one action line and does it; wrong input throws IllegalArgumentException, which the game prints as an error line. */
final class Actions {
    private static final ResourceLocation VILLAGE = new ResourceLocation("village_plains");
    private static final AABB EVERYWHERE = new AABB(-3.0E7, -1.0E4, -3.0E7, 3.0E7, 1.0E4, 3.0E7);

    private final Game game;
    /** The mouse on the screen (where the frame is drawn from). */
    int mouseX;
    int mouseY;

    Actions(Game game) {
        this.game = game;
    }

    /** Data the game itself brings that the stand-in registries lack: the village's structure piece type. */
    static void registerHostData() {
        BuiltInRegistries.<StructurePieceType>registry(new ResourceLocation("worldgen/structure_piece"))
                .register(new ResourceLocation("jigsaw"), VillagePiece.TYPE);
    }

    void perform(String line) {
        if (line.startsWith("/")) {
            game.commands.performPrefixedCommand(new CommandSourceStack(game.player, 4), line);
            return;
        }
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "tick" -> {
                for (int i = a.length > 1 ? integer(a[1]) : 1; i > 0; i--) game.tick();
            }
            case "setblock" -> place(pos(a, 1), arg(a, 4), a.length > 5 ? direction(a[5]) : null);
            case "fill" -> {
                BlockPos p = pos(a, 1), q = pos(a, 4);
                for (int x = Math.min(p.m_123341_(), q.m_123341_()); x <= Math.max(p.m_123341_(), q.m_123341_()); x++)
                    for (int y = Math.min(p.m_123342_(), q.m_123342_()); y <= Math.max(p.m_123342_(), q.m_123342_()); y++)
                        for (int z = Math.min(p.m_123343_(), q.m_123343_()); z <= Math.max(p.m_123343_(), q.m_123343_()); z++)
                            place(new BlockPos(x, y, z), arg(a, 7), null);
            }
            case "break" -> breakBlock(pos(a, 1));
            case "give" -> hand(new ItemStack(item(arg(a, 1)), a.length > 2 ? integer(a[2]) : 1));
            case "craft" -> craft(item(arg(a, 1)));
            case "use" -> use(pos(a, 1));
            case "useitem" -> useItem();
            case "interact" -> interact(entity(arg(a, 1)));
            case "kill" -> kill(entity(arg(a, 1)));
            case "tp" -> teleport(vec(a, 1), a.length > 4 ? level(a[4]) : game.player.m_284548_());
            case "spawn" -> spawn(arg(a, 1), vec(a, 2), a.length > 5 ? a[5] : null);
            case "entities" -> entities();
            case "ship" -> ship(pos(a, 1), pos(a, 4));
            case "ships" -> ValkyrienSkies.getShipWorld(game.server).getAllShips().forEach(s -> System.out.println("[ship] " + s));
            case "sit" -> sit(pos(a, 1));
            case "village" -> village(pos(a, 1));
            // loot TABLE: what a chest holding that loot table gives when first opened (the roll, then the global loot modifiers)
            case "loot" -> System.out.println("[loot] " + a[1] + ": "
                    + LootTable.roll(new ResourceLocation(arg(a, 1)), game.player.m_284548_().m_213780_()));
            case "structure" -> structure(new ResourceLocation(arg(a, 1)), integer(arg(a, 2)), integer(arg(a, 3)),
                    a.length > 4 ? level(a[4]) : game.player.m_284548_());
            case "screen" -> printScreen();
            case "click" -> click(line.substring(5).strip());
            case "type" -> type(integer(arg(a, 1)), line.replaceFirst("^type\\s+\\S+\\s?", ""));
            case "mouse" -> mouse(integer(arg(a, 1)), integer(arg(a, 2)), a.length > 3 ? integer(a[3]) : 0);
            case "drag" -> drag(integer(arg(a, 1)), integer(arg(a, 2)));
            case "release" -> {
                screen();
                release(integer(arg(a, 1)), integer(arg(a, 2)));
            }
            case "key" -> key(integer(arg(a, 1)));
            case "slot" -> slot(integer(arg(a, 1)), a.length > 2 && !a[2].equals("shift") ? integer(a[2]) : 0, line.endsWith(" shift"));
            case "close" -> screen().m_7379_();
            case "relog" -> {
                game.logout();
                game.login();
            }
            case "restart" -> {
                game.logout();
                game.stopServer();
                game.startServer(true);
                game.login();
            }
            default -> throw new IllegalArgumentException("unknown action: " + a[0]);
        }
    }

    // ---- blocks ----

    /**
     * Places a block as the player would, facing {@code facing} if given: placement state, the given properties, the
     * item's block entity data, setPlacedBy. The held stack is used (and one taken) when it is that block's item, else a new one.
     */
    private void place(BlockPos at, String spec, @Nullable Direction facing) {
        ServerPlayer player = game.player;
        ServerLevel level = player.m_284548_();
        BlockPos pos = onShip(level, at);
        BlockState given = BlockState.parse(spec);
        Block block = given.m_60734_();
        float yaw = player.m_146908_(), pitch = player.m_146909_();
        if (facing != null) {
            if (facing.m_122434_() == Direction.Axis.Y) player.m_146926_(facing == Direction.UP ? -90f : 90f);
            else {
                player.m_146922_(facing.m_122435_());
                player.m_146926_(0f);
            }
        }
        try {
            ItemStack held = player.m_21205_();
            boolean fromHand = !held.m_41619_() && held.getItem() == block.m_5456_();
            ItemStack stack = fromHand ? held : new ItemStack(block.m_5456_());
            BlockState state = block.m_5573_(new BlockPlaceContext(level, player, stack, pos));
            if (state == null) throw new IllegalArgumentException("cannot place " + spec + " at " + xyz(at));
            if (spec.contains("[")) {
                for (String pair : spec.substring(spec.indexOf('[') + 1, spec.lastIndexOf(']')).split(",")) {
                    if (!pair.isBlank()) state = copy(state, block.m_49965_().property(pair.split("=")[0].strip()), given);
                }
            }
            if (!level.m_7731_(pos, state, 11)) return;
            CompoundTag data = BlockItem.m_186336_(stack);
            if (data != null && level.m_7702_(pos) != null) level.m_7702_(pos).m_142466_(data);
            block.m_6402_(level, pos, state, player, stack);
            // One item is taken whenever the stack came from the hand, even for a creative player,
            // whereas the game leaves the stack whole in creative mode.
            if (fromHand) stack.m_41774_(1);
        } finally {
            player.m_146922_(yaw);
            player.m_146926_(pitch);
        }
    }

    private static <T extends Comparable<T>> BlockState copy(BlockState to, Property<T> property, BlockState from) {
        return to.m_61124_(property, from.m_61143_(property));
    }

    /** Breaks a block as the player would: removed (onRemove), then its loot table's items dropped where it stood (10 ticks before pickup). */
    private void breakBlock(BlockPos at) {
        ServerLevel level = game.player.m_284548_();
        BlockPos pos = onShip(level, at);
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) throw new IllegalArgumentException("nothing to break at " + xyz(at));
        BlockEntity be = level.m_7702_(pos);
        CompoundTag saved = be == null ? null : be.saveToTag();
        // Only removeBlock runs here, and the drops come from the loot file read below. When a
        // player breaks a block, the game also calls the block's playerWillDestroy and
        // playerDestroy, and the loot roll uses the held tool.
        level.m_7471_(pos, false);
        for (ItemStack drop : drops(state.m_60734_(), saved)) {
            ItemEntity item = new ItemEntity(level, at.m_123341_() + 0.5, at.m_123342_() + 0.25, at.m_123343_() + 0.5, drop);
            item.m_32010_(10);
            level.m_7967_(item);
        }
    }

    /** The item entries of the block's loot table (data/NS/loot_tables/blocks/ID.json), with copy_nbt into BlockEntityTag. */
    private static List<ItemStack> drops(Block block, @Nullable CompoundTag blockEntity) {
        // Conditions, counts and every function other than copy_nbt are skipped, and each item
        // entry of each pool gives one stack. The game instead rolls each pool, picking among
        // weighted entries and checking conditions such as survives_explosion.
        ResourceLocation id = Block.REGISTRY.getKey(block);
        List<ItemStack> out = new ArrayList<>();
        JsonObject table = json("data/" + id.m_135827_() + "/loot_tables/blocks/" + id.m_135815_() + ".json");
        if (table == null) return out;
        for (JsonElement pool : table.getAsJsonArray("pools")) {
            for (JsonElement e : pool.getAsJsonObject().getAsJsonArray("entries")) {
                JsonObject entry = e.getAsJsonObject();
                if (!entry.get("type").getAsString().equals("minecraft:item")) continue;
                ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(entry.get("name").getAsString())));
                Set<String> copied = new HashSet<>();
                if (blockEntity != null && entry.has("functions")) {
                    for (JsonElement f : entry.getAsJsonArray("functions")) {
                        if (!f.getAsJsonObject().get("function").getAsString().equals("minecraft:copy_nbt")) continue;
                        for (JsonElement op : f.getAsJsonObject().getAsJsonArray("ops")) {
                            String source = op.getAsJsonObject().get("source").getAsString();
                            if (op.getAsJsonObject().get("target").getAsString().equals("BlockEntityTag." + source)) copied.add(source);
                        }
                    }
                }
                if (!copied.isEmpty()) {
                    CompoundTag tag = blockEntity.copy();
                    for (String key : Set.copyOf(tag.m_128431_())) if (!copied.contains(key)) tag.m_128473_(key);
                    stack.m_41784_().m_128365_("BlockEntityTag", tag);
                }
                out.add(stack);
            }
        }
        return out;
    }

    /** Right-click on a block: the block's use on the client, then on the server; the held item's use when the block passes. */
    private void use(BlockPos at) {
        ServerPlayer player = game.player;
        ServerLevel level = player.m_284548_();
        BlockPos pos = onShip(level, at);
        BlockState state = level.m_8055_(pos);
        BlockHitResult hit = new BlockHitResult(new Vec3(at.m_123341_() + 0.5, at.m_123342_() + 1.0, at.m_123343_() + 0.5), Direction.UP, pos, false);
        Minecraft mc = game.mc;
        // Only the main hand is checked here, whereas the game also skips the block's use when a
        // sneaking player holds something in just the offhand.
        boolean skip = player.m_6144_() && !player.m_21205_().m_41619_();
        InteractionResult client = skip ? InteractionResult.PASS
                : state.m_60734_().m_6227_(state, mc.f_91073_, pos, mc.f_91074_, InteractionHand.MAIN_HAND, hit);
        if (!skip) state.m_60734_().m_6227_(state, level, pos, player, InteractionHand.MAIN_HAND, hit);
        // When the block passes, the game first tries the held item's useOn against that block and
        // only then its plain use; only the plain use happens here.
        if (client == InteractionResult.PASS) useItem();
    }

    /** Right-click with the held item: its use on the client, then on the server, whose result goes back into the hand. */
    private void useItem() {
        LocalPlayer local = game.mc.f_91074_;
        ItemStack seen = local.m_21205_();
        if (!seen.m_41619_()) seen.getItem().m_7203_(game.mc.f_91073_, local, InteractionHand.MAIN_HAND);
        ServerPlayer player = game.player;
        ItemStack held = player.m_21205_();
        if (held.m_41619_()) return;
        InteractionResultHolder<ItemStack> result = held.getItem().m_7203_(player.m_284548_(), player, InteractionHand.MAIN_HAND);
        if (result.getObject() != held) player.m_8061_(EquipmentSlot.MAINHAND, result.getObject());
    }

    // ---- items ----

    /** Puts a stack in the hand: the selected hotbar slot, else a free one (selected then), else anywhere it fits. */
    private void hand(ItemStack stack) {
        Inventory inventory = game.player.m_150109_();
        for (int i = 0; i < 9 && !inventory.m_8020_(inventory.selected).m_41619_(); i++) {
            if (inventory.m_8020_(i).m_41619_()) inventory.selected = i;
        }
        if (inventory.m_8020_(inventory.selected).m_41619_()) inventory.m_6836_(inventory.selected, stack);
        else if (!inventory.m_150079_(stack)) game.player.m_36176_(stack, false);
        System.out.println("[hand] " + inventory.m_8020_(inventory.selected));
    }

    /** Taken from a crafting result slot: the item's onCraftedBy, then into the hand. */
    private void craft(Item item) {
        ItemStack stack = new ItemStack(item);
        item.m_7836_(stack, game.player.m_284548_(), game.player);
        hand(stack);
    }

    // ---- entities ----

    private void interact(Entity target) {
        // Only Forge's event is posted, and a cancel is not checked. The game then calls the
        // entity's own interact, such as a villager opening its trades, unless the event was
        // cancelled.
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(game.mc.f_91074_, InteractionHand.MAIN_HAND, target));
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(game.player, InteractionHand.MAIN_HAND, target));
    }

    private void kill(Entity target) {
        if (target == game.player) throw new IllegalArgumentException("the player cannot be killed here");
        if (target instanceof LivingEntity living) living.kill();
        else target.m_146870_();
        // Whoever rode it gets off, as the game ejects the passengers of a removed entity.
        if (!target.m_213877_()) return;
        for (Entity rider : target.m_9236_().m_6249_(null, EVERYWHERE, e -> e.m_20202_() == target)) rider.m_8127_();
    }

    /** Teleports the player (off whatever it rides), into another level if given: the dimension change event fires there. */
    private void teleport(Vec3 to, ServerLevel level) {
        ServerPlayer player = game.player;
        if (player.m_20159_()) player.m_8127_();
        player.m_8999_(level, to.f_82479_, to.f_82480_, to.f_82481_, player.m_146908_(), player.m_146909_());
    }

    /** A natural spawn attempt: the spawn position check may deny it; else the mob's spawn set-up, and the profession. */
    private void spawn(String typeId, Vec3 at, @Nullable String profession) {
        EntityType<?> type = EntityType.byId(typeId);
        ServerLevel level = game.player.m_284548_();
        Entity entity = type == null ? null : type.m_20615_(level);
        if (entity == null) throw new IllegalArgumentException("cannot spawn " + typeId);
        entity.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0f, 0f);
        if (entity instanceof Mob mob) {
            MobSpawnEvent.PositionCheck check = new MobSpawnEvent.PositionCheck(mob, level, MobSpawnType.NATURAL);
            MinecraftForge.EVENT_BUS.post(check);
            // A result left at DEFAULT lets the spawn through here. Forge instead falls back on
            // DEFAULT to the mob's own spawn rules and obstruction check, which this stub never
            // runs.
            if (check.getResult() == Event.Result.DENY) {
                System.out.println("[spawn] denied: " + type + " at " + xyz(at));
                return;
            }
            // Here finalizeSpawn runs directly, whereas the game wraps this call in Forge's
            // FinalizeSpawn event, which may cancel it.
            mob.m_6518_(level, level.m_6436_(entity.m_20183_()), MobSpawnType.NATURAL, null, null);
        }
        if (profession != null) {
            ResourceLocation id = new ResourceLocation(profession);
            if (!(entity instanceof Villager villager) || !BuiltInRegistries.f_256735_.containsKey(id)) {
                throw new IllegalArgumentException("no profession " + profession + " for " + typeId);
            }
            villager.m_34375_(villager.m_7141_().m_35565_(BuiltInRegistries.f_256735_.m_7745_(id)));
        }
        level.m_7967_(entity);
        System.out.println("[spawn] " + describe(entity));
    }

    private void entities() {
        List<Entity> all = game.player.m_284548_().m_6249_(null, EVERYWHERE, e -> true);
        all.sort(Comparator.comparingInt(Entity::m_19879_));
        for (Entity e : all) System.out.println("[entity] " + describe(e));
    }

    private static String describe(Entity e) {
        StringBuilder s = new StringBuilder().append(e.m_19879_()).append(' ').append(e.m_6095_()).append(" \"")
                .append(e.m_7755_().getString()).append("\" at ").append(xyz(e.m_20182_()));
        if (e.m_20202_() != null) s.append(" riding ").append(e.m_20202_().m_19879_());
        if (e instanceof Mob mob && mob.target() != null) s.append(" target ").append(mob.target().m_19879_());
        if (e instanceof Villager v && v.m_7962_() != null) s.append(" trading ").append(v.m_7962_().m_19879_());
        if (e.hasGlowingTag()) s.append(" glowing");
        return s.toString();
    }

    private Entity entity(String id) {
        Entity e = game.player.m_284548_().m_6815_(integer(id));
        if (e == null) throw new IllegalArgumentException("no entity " + id + " in " + game.player.m_284548_().m_46472_().m_135782_());
        return e;
    }

    // ---- ships ----

    private void ship(BlockPos a, BlockPos b) {
        LoadedServerShip ship = ValkyrienSkies.getShipWorld(game.server).assemble(game.player.m_284548_(), a, b);
        if (ship == null) throw new IllegalArgumentException("no blocks between " + xyz(a) + " and " + xyz(b));
        System.out.println("[ship] " + ship);
    }

    private void sit(BlockPos at) {
        if (!ValkyrienSkiesMod.sit(game.player, at)) throw new IllegalArgumentException("no ship at " + xyz(at) + " to sit on");
        System.out.println("[sit] riding " + game.player.m_20202_().m_19879_());
    }

    /** The shipyard position of the ship block shown at {@code at}, or {@code at} itself when no ship is there. */
    private BlockPos onShip(ServerLevel level, BlockPos at) {
        double x = at.m_123341_() + 0.5, y = at.m_123342_() + 0.5, z = at.m_123343_() + 0.5;
        String dim = ValkyrienSkies.api().getDimensionId(level);
        for (LoadedServerShip ship : ValkyrienSkies.getShipWorld(game.server).getLoadedShips()) {
            // The lowest faces count (half a block off the grid they hold the aimed centres), as for the block they bound.
            AABBdc box = ship.getWorldAABB();
            if (!ship.getChunkClaimDimension().equals(dim) || x < box.minX() || x >= box.maxX() || y < box.minY() || y >= box.maxY()
                    || z < box.minZ() || z >= box.maxZ()) continue;
            Vector3d in = ship.getTransform().getToModel().transformPosition(new Vector3d(x, y, z));
            return BlockPos.m_274561_(in.x, in.y, in.z);
        }
        return at;
    }

    // ---- structures ----

    /** A village as world generation leaves it: the bell (a meeting point) and the village's structure start around it. */
    private void village(BlockPos bell) {
        ServerLevel level = game.player.m_284548_();
        level.m_7731_(bell, Blocks.BELL.m_49966_(), 2 | 16);
        BoundingBox box = new BoundingBox(bell.m_123341_() - 40, bell.m_123342_() - 8, bell.m_123343_() - 40,
                bell.m_123341_() + 40, bell.m_123342_() + 16, bell.m_123343_() + 40);
        level.m_215010_().addStart(VILLAGE, new StructureStart(new ChunkPos(bell.m_123341_() >> 4, bell.m_123343_() >> 4),
                List.of(new VillagePiece(box))));
        System.out.println("[village] " + VILLAGE + " with its bell at " + xyz(bell));
    }

    /** Generates the structure (data/NS/worldgen/structure/ID.json) in the chunk holding block X Z, as chunk generation does. */
    private void structure(ResourceLocation id, int x, int z, ServerLevel level) {
        JsonObject data = json("data/" + id.m_135827_() + "/worldgen/structure/" + id.m_135815_() + ".json");
        if (data == null) throw new IllegalArgumentException("no structure " + id);
        StructureType<?> type = BuiltInRegistries.<StructureType<?>>registry(new ResourceLocation("worldgen/structure_type"))
                .m_7745_(new ResourceLocation(data.get("type").getAsString()));
        if (type == null) throw new IllegalArgumentException("no structure type " + data.get("type"));
        Structure structure = type.codec().decode(data);
        ChunkPos chunk = new ChunkPos(x >> 4, z >> 4);
        ChunkGenerator generator = level.m_7726_().m_8481_();
        StructureStart start = structure.generate(new Structure.GenerationContext(generator, level.m_7726_().m_214994_(), chunk, level));
        if (!start.m_73603_()) {
            System.out.println("[structure] " + id + ": no start in chunk " + chunk.f_45578_ + " " + chunk.f_45579_);
            return;
        }
        level.m_215010_().addStart(id, start);
        start.place(level, level.m_215010_(), generator, level.m_213780_());
        System.out.println("[structure] " + id + " in chunk " + chunk.f_45578_ + " " + chunk.f_45579_ + ": "
                + start.pieces().size() + " pieces, box " + start.m_73601_());
    }

    /** The game's village is a jigsaw structure; here one piece over its area, whose blocks world generation already left. */
    static final class VillagePiece extends StructurePiece {
        static final StructurePieceType TYPE = (StructurePieceType.ContextlessType) VillagePiece::new;

        VillagePiece(BoundingBox box) {
            super(TYPE, 0, box);
        }

        VillagePiece(CompoundTag tag) {
            super(TYPE, tag);
        }

        @Override
        protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        }

        @Override
        public void m_213694_(WorldGenLevel level, StructureManager manager, ChunkGenerator generator, RandomSource random,
                              BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pos) {
        }
    }

    // ---- the screen ----

    private Screen screen() {
        Screen screen = game.mc.f_91080_;
        if (screen == null) throw new IllegalArgumentException("no screen is open");
        return screen;
    }

    /** Prints a fresh frame: the screen's title, widgets, text and items drawn, its menu's slots; the HUD; the hand; the view. */
    private void printScreen() {
        java.util.Map<net.minecraft.client.renderer.RenderType, Integer> before = new java.util.HashMap<>(game.mc.m_91269_().m_110104_().drawn);
        int itemsBefore = game.mc.m_91291_().rendered;
        game.render();
        Screen screen = game.mc.f_91080_;
        if (screen == null) {
            System.out.println("screen: none");
        } else {
            System.out.println("screen: " + screen.title().getString() + " (" + screen.getClass().getSimpleName() + ")");
            List<GuiEventListener> widgets = screen.widgets();
            for (int i = 0; i < widgets.size(); i++) {
                System.out.println("widget " + i + ": " + (widgets.get(i) instanceof AbstractWidget w ? w.describe() : widgets.get(i).getClass().getSimpleName()));
            }
            for (GuiGraphics.Drawn d : game.frame.texts) System.out.println("text " + d.x() + "," + d.y() + ": " + d.text());
            for (GuiGraphics.Drawn d : game.frame.items) System.out.println("item " + d.x() + "," + d.y() + ": " + d.text());
            for (GuiGraphics.Fill f : game.frame.fills) System.out.println(fill("fill", f));
            AbstractContainerMenu menu = game.mc.f_91074_.f_36096_;
            if (screen instanceof AbstractContainerScreen<?> && menu != game.mc.f_91074_.inventoryMenu) {
                for (Slot slot : menu.f_38839_) if (slot.m_6657_()) System.out.println("slot " + slot.index + ": " + slot.m_7993_());
                if (!game.player.f_36096_.carried().m_41619_()) System.out.println("carried: " + game.player.f_36096_.carried());
            }
        }
        for (GuiGraphics.Drawn d : game.hud.texts) System.out.println("hud " + d.x() + "," + d.y() + ": " + d.text());
        for (GuiGraphics.Fill f : game.hud.fills) System.out.println(fill("hud fill", f));
        ItemStack held = game.mc.f_91074_.m_21205_();
        System.out.println("hand: " + (held.m_41619_() ? "empty" : held));
        if (!held.m_41619_()) for (Component c : held.tooltipLines(game.mc.f_91073_)) System.out.println("tooltip: " + c.getString());
        float[] fog = com.mojang.blaze3d.systems.RenderSystem.fogColor;
        System.out.println(String.format(Locale.ROOT, "view: yaw %.1f pitch %.1f fov %.2f fog %.2f %.2f %.2f",
                game.view[0], game.view[1], game.fov, fog[0], fog[1], fog[2]));
        // The frame's drawing: vertices per render type, and items drawn in the world.
        StringBuilder drawn = new StringBuilder("drawn:");
        game.mc.m_91269_().m_110104_().drawn.forEach((type, n) -> {
            if (n > before.getOrDefault(type, 0)) drawn.append(' ').append(type.toString().replaceFirst("\\[.*", "")).append(' ').append(n - before.getOrDefault(type, 0));
        });
        if (game.mc.m_91291_().rendered > itemsBefore) drawn.append(" items ").append(game.mc.m_91291_().rendered - itemsBefore);
        System.out.println(drawn);
    }

    private static String fill(String what, GuiGraphics.Fill f) {
        return String.format(Locale.ROOT, "%s %d,%d %dx%d #%08X", what, f.x(), f.y(), f.width(), f.height(), f.colour());
    }

    private void click(String label) {
        Screen screen = screen();
        AbstractWidget found = null;
        for (GuiEventListener l : screen.widgets()) {
            if (l instanceof AbstractWidget w && w.label().strip().equalsIgnoreCase(label) && (found == null || !found.label().strip().equals(label))) {
                found = w;
            }
        }
        if (found == null) throw new IllegalArgumentException("no widget \"" + label + "\" on the screen");
        int[] b = found.bounds();
        mouse(b[0] + b[2] / 2, b[1] + b[3] / 2, 0);
        release(mouseX, mouseY);
    }

    /** Clicks the widget with that index (as the screen listing numbers them), then types the text into it. */
    private void type(int index, String text) {
        List<GuiEventListener> widgets = screen().widgets();
        if (index < 0 || index >= widgets.size() || !(widgets.get(index) instanceof AbstractWidget w)) {
            throw new IllegalArgumentException("no widget " + index);
        }
        int[] b = w.bounds();
        mouse(b[0] + b[2] / 2, b[1] + b[3] / 2, 0);
        release(mouseX, mouseY);
        for (char c : text.toCharArray()) if (game.mc.f_91080_ != null) game.mc.f_91080_.m_5534_(c, 0);
    }

    private void mouse(int x, int y, int button) {
        mouseX = x;
        mouseY = y;
        screen().m_6375_(x, y, button);
    }

    private void drag(int x, int y) {
        Screen screen = screen();
        int dx = x - mouseX, dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        screen.m_7979_(x, y, 0, dx, dy);
    }

    private void release(int x, int y) {
        mouseX = x;
        mouseY = y;
        if (game.mc.f_91080_ != null) game.mc.f_91080_.m_6348_(x, y, 0);
    }

    private void key(int code) {
        Screen screen = screen();
        screen.m_7933_(code, 0, 0);
        if (game.mc.f_91080_ == screen) screen.m_7920_(code, 0, 0);
    }

    /** A click on slot N of the open menu (the server's, whose result the client's copy gets). */
    private void slot(int n, int button, boolean shift) {
        ServerPlayer player = game.player;
        AbstractContainerMenu menu = player.f_36096_;
        if (n != -999 && (n < 0 || n >= menu.f_38839_.size())) throw new IllegalArgumentException("no slot " + n);
        menu.m_150399_(n, button, shift ? ClickType.QUICK_MOVE : ClickType.PICKUP, player);
        menu.m_38946_();
    }

    // ---- arguments ----

    private static String arg(String[] a, int i) {
        if (i >= a.length) throw new IllegalArgumentException("missing argument " + i + " of " + a[0]);
        return a[i];
    }

    private static int integer(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a whole number: " + s);
        }
    }

    private static BlockPos pos(String[] a, int i) {
        return new BlockPos(integer(arg(a, i)), integer(arg(a, i + 1)), integer(arg(a, i + 2)));
    }

    private static Vec3 vec(String[] a, int i) {
        try {
            return new Vec3(Double.parseDouble(arg(a, i)), Double.parseDouble(arg(a, i + 1)), Double.parseDouble(arg(a, i + 2)));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("not a number: " + e.getMessage());
        }
    }

    private static Direction direction(String s) {
        try {
            return Direction.valueOf(s.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("not a direction: " + s);
        }
    }

    private static Item item(String id) {
        ResourceLocation key = new ResourceLocation(id);
        if (!BuiltInRegistries.f_257033_.containsKey(key)) throw new IllegalArgumentException("unknown item " + id);
        return BuiltInRegistries.f_257033_.m_7745_(key);
    }

    private ServerLevel level(String name) {
        ServerLevel level = game.levelByName(name);
        if (level == null) throw new IllegalArgumentException("unknown dimension " + name);
        return level;
    }

    @Nullable
    private static JsonObject json(String path) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try (InputStream in = (loader != null ? loader : Actions.class.getClassLoader()).getResourceAsStream(path)) {
            if (in == null) return null;
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String xyz(Vec3 v) {
        return String.format(Locale.ROOT, "%.2f %.2f %.2f", v.f_82479_, v.f_82480_, v.f_82481_);
    }

    static String xyz(BlockPos p) {
        return p.m_123341_() + " " + p.m_123342_() + " " + p.m_123343_();
    }
}
