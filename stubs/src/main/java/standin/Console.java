// Stand-in host: the console of the stand-in Paper server. It starts the server in a folder, loads the
// plug-in from its plugin.yml and turns each line typed into what a player or the server does.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Villager;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Reads console lines and turns each into a command dispatch, an event fired through the plug-in
 * manager or a direct server call, in place of what players and a Paper server would do. main
 * builds the server from a folder, registers PlaceholderAPIPlugin before loadPlugin, and passes
 * each line to run, which reports a bad line with the usage text instead of stopping.
 */
public final class Console {
    static final String USAGE = "Usage: connect <name> [locale] [op] | quit <name> | <name>|console /<command>"
            + " | tab <name> <line> | use|click <name> <slot> | break|place <name> <MATERIAL>"
            + " | craft <name> <MATERIAL> <n> [shift <count>] | kill|breed <name> <ENTITY>"
            + " | enchant|trade|brew|die|inv <name> | hit <attacker> <victim> [arrow]"
            + " | tp <name> <world> <x> <y> <z> | wait <seconds> | papi <name> <text> | stop";

    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    /** Starts the server in the folder given (default run/) and reads one action a line until stop. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args.length > 0 ? args[0] : "run"));
        server.getPluginManager().addPlugin(new PlaceholderAPIPlugin());
        server.loadPlugin();
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                console.run(line);
            } catch (RuntimeException e) {
                System.out.println("? " + e.getMessage() + ". " + USAGE);
            }
        }
        server.stop();
    }

    /** Does what one line says; a line it cannot read throws with the reason. */
    public void run(String line) throws InterruptedException {
        String[] words = line.trim().split(" +");
        String[] verbNameRest = line.stripLeading().split(" +", 3);
        String rest = verbNameRest.length > 2 ? verbNameRest[2] : "";
        if (words[0].isEmpty()) {
            return;
        }
        if (words.length > 1 && words[1].startsWith("/")) {
            String command = line.substring(line.indexOf('/') + 1);
            server.dispatchCommand(words[0].equals("console") ? server.getConsoleSender() : player(words[0]), command);
            return;
        }
        switch (words[0]) {
            case "connect" -> {
                String[] locale = (words.length > 2 ? words[2] : "tr_TR").split("_");
                server.connect(arg(words, 1), new Locale(locale[0], locale.length > 1 ? locale[1] : ""),
                        words.length > 3 && words[3].equals("op"));
            }
            case "quit" -> server.quit(player(arg(words, 1)));
            case "tab" -> System.out.println(server.tabComplete(player(arg(words, 1)), rest));
            case "use" -> fire(new PlayerInteractEvent(player(arg(words, 1)), Action.RIGHT_CLICK_AIR,
                    player(words[1]).getInventory().getItem(Integer.parseInt(arg(words, 2)))));
            case "click" -> click(player(arg(words, 1)), Integer.parseInt(arg(words, 2)));
            case "break" -> fire(new BlockBreakEvent(block(words, Material.valueOf(arg(words, 2))), player(words[1])));
            case "place" -> fire(new BlockPlaceEvent(block(words, Material.valueOf(arg(words, 2))), player(words[1])));
            case "craft" -> craft(player(arg(words, 1)), Material.valueOf(arg(words, 2)),
                    Integer.parseInt(arg(words, 3)), words.length > 4 ? Integer.parseInt(arg(words, 5)) : 0);
            case "kill" -> {
                LivingEntity victim = new LivingEntity(EntityType.valueOf(arg(words, 2)), player(words[1]).getLocation());
                victim.setKiller(player(words[1]));
                fire(new EntityDeathEvent(victim));
            }
            case "breed" -> fire(new EntityBreedEvent(
                    new LivingEntity(EntityType.valueOf(arg(words, 2)), player(words[1]).getLocation()), player(words[1])));
            case "enchant" -> fire(new EnchantItemEvent(player(arg(words, 1))));
            case "trade" -> trade(player(arg(words, 1)));
            case "brew" -> fire(new BrewEvent(block(words, Material.BREWING_STAND)));
            case "hit" -> hit(player(arg(words, 1)), player(arg(words, 2)), words.length > 3 && words[3].equals("arrow"));
            case "die" -> fire(new PlayerDeathEvent(player(arg(words, 1))));
            case "tp" -> player(arg(words, 1)).teleport(new Location(Bukkit.getWorld(arg(words, 2)),
                    Double.parseDouble(arg(words, 3)), Double.parseDouble(arg(words, 4)), Double.parseDouble(arg(words, 5))));
            case "wait" -> server.waitSeconds(Double.parseDouble(arg(words, 1)));
            case "inv" -> System.out.println("[" + words[1] + "] " + player(arg(words, 1)).getInventory().describe());
            case "papi" -> System.out.println(PlaceholderAPI.setPlaceholders(player(arg(words, 1)), rest));
            default -> throw new IllegalArgumentException("unknown action: " + words[0]);
        }
    }

    private static String arg(String[] words, int index) {
        if (index >= words.length) {
            throw new IllegalArgumentException("missing argument");
        }
        return words[index];
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("no player online named " + name);
        }
        return player;
    }

    private Block block(String[] words, Material type) {
        return new Block(type, player(arg(words, 1)).getLocation());
    }

    private void fire(Event event) {
        server.getPluginManager().callEvent(event);
    }

    /** A click that no handler cancels takes the item out of the slot. */
    private void click(Player player, int slot) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            throw new IllegalArgumentException(player.getName() + " has no inventory open");
        }
        InventoryClickEvent event = new InventoryClickEvent(view, slot, false);
        fire(event);
        ItemStack item = event.getCurrentItem();
        if (!event.isCancelled() && item != null && player.getOpenInventory() == view) {
            // The harness removes the clicked item itself, in place of the server's own click
            // handling, and only while the same view is still open after the handlers ran.
            event.getClickedInventory().setItem(event.getSlot(), null);
            System.out.println("[" + player.getName() + "] took " + item);
        }
    }

    /** Takes n items from a crafting grid; a shift-click crafts as often as a stack of count ingredients allows. */
    private void craft(Player player, Material result, int perCraft, int ingredients) {
        CraftingInventory grid = new CraftingInventory(player);
        grid.setItem(0, new ItemStack(result, perCraft));
        grid.setItem(1, new ItemStack(Material.OAK_PLANKS, Math.max(1, ingredients)));
        fire(new CraftItemEvent(new InventoryView(player, grid), ingredients > 0));
    }

    /** Takes the result of a villager's trade: a click on slot 2 of its trading inventory. */
    private void trade(Player player) {
        Inventory merchant = new Inventory(new Villager(player.getLocation()), 3, Component.text("Villager"));
        merchant.setItem(2, new ItemStack(Material.EMERALD));
        fire(new InventoryClickEvent(new InventoryView(player, merchant), 2, false));
    }

    private void hit(Player attacker, Player victim, boolean arrow) {
        Entity damager = arrow ? new Projectile(EntityType.ARROW, attacker.getLocation(), attacker) : attacker;
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(damager, victim);
        fire(event);
        if (!event.isCancelled()) {
            // Unlike a real server, where damage depends on the attack, an uncancelled hit here
            // always deals a fixed 1 damage.
            victim.damage(1);
        }
        System.out.println("[hit] " + attacker.getName() + " -> " + victim.getName() + ": "
                + (event.isCancelled() ? "cancelled" : "1.0 damage, health " + victim.getHealth()));
    }
}
