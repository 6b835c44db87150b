/*
 * Checks that each kind of game event counts toward the task of the matching type, and which
 * events do not count. It also checks the cap at each task's amount, how credit passes between
 * tasks, that dead players stop counting, and how teams move between eras and into the final.
 * Tests write a tasks.yml, start the plugin with tasks-per-era, run actions as console lines or
 * call events directly, and then read progress from the TaskTracker. progress assumes the tasks
 * get ids "stone-age-task-0" to "-9", in the order they appear in the file.
 */
package com.bellenix.timeshift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.UUID;

import com.bellenix.timeshift.models.Era;
import com.bellenix.timeshift.models.Team;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Task progress from each event, the matching rules, deaths and era advancement. */
class TaskTest extends PluginTestBase {
    /**
     * Ten stone-age tasks, one for each type plus two extra COLLECT groups; with tasks-per-era 10,
     * every one of them is handed out.
     */
    private static final String EVERY_TYPE = """
            stone-age:
              - {type: COLLECT, material: WOOD, amount: 2, description: "2 odun topla"}
              - {type: BUILD, material: FURNACE, amount: 1, description: "1 fırın koy"}
              - {type: CRAFT, material: OAK_PLANKS, amount: 128, description: "128 tahta üret"}
              - {type: KILL, entity: ZOMBIE, amount: 1, description: "1 zombi öldür"}
              - {type: BREED, entity: COW, amount: 1, description: "1 inek çiftleştir"}
              - {type: ENCHANT, amount: 1, description: "1 eşya büyüle"}
              - {type: TRADE, amount: 1, description: "1 takas yap"}
              - {type: BREW, amount: 1, description: "1 iksir demle"}
              - {type: COLLECT, material: PLANKS, amount: 1, description: "1 tahta topla"}
              - {type: COLLECT, material: COBBLESTONE, amount: 1, description: "1 taş topla"}
            """;
    /**
     * A single-task era entry, indented to go under an era key.
     */
    private static final String ONE_WOOD_TASK = "  - {type: COLLECT, material: WOOD, amount: 1, description: 1 odun}\n";

    private Player alice;

    /**
     * alice is the only player, so she holds a whole team and all ten tasks.
     */
    private void startEveryType() throws Exception {
        tasks(EVERY_TYPE);
        start("game.tasks-per-era", 10);
        alice = connect("alice", "tr_TR", true);
        run("alice /ts join", "alice /ts start");
    }

    /**
     * Index i is the task "stone-age-task-i", in EVERY_TYPE order.
     */
    private int[] progress(Player player) {
        int[] progress = new int[10];
        for (int i = 0; i < progress.length; i++) {
            progress[i] = plugin.getTaskTracker().getProgress(player.getUniqueId(), "stone-age-task-" + i);
        }
        return progress;
    }

    private Team team(Player player) {
        return plugin.getGameManager().getCurrentGame().getPlayerTeam(player.getUniqueId());
    }

    @Test
    void eachTaskTypeCountsFromItsEventAndTheBookShowsIt() throws Exception {
        startEveryType();
        // Each action counts once, except crafting, which counts the 4 planks made. A birch log
        // counts as WOOD, broken planks as PLANKS and broken stone as COBBLESTONE.
        run("break alice BIRCH_LOG", "place alice FURNACE", "craft alice OAK_PLANKS 4", "kill alice ZOMBIE",
                "breed alice COW", "enchant alice", "trade alice", "brew alice", "break alice OAK_PLANKS",
                "break alice STONE");
        assertEquals("[1, 1, 4, 1, 1, 1, 1, 1, 1, 1]", Arrays.toString(progress(alice)));
        String book = book(alice);
        // The book shows each task's progress as count/amount and a mark for done or not done.
        assertTrue(book.contains("✗ 1 odun topla (1/2)"), book);
        assertTrue(book.contains("✔ 1 fırın koy"), book);
    }

    @Test
    void tasksMatchOnlyTheirMaterialOrEntityAndProgressIsCapped() throws Exception {
        startEveryType();
        // The wrong material, the wrong entity and the wrong placed block give no progress.
        run("break alice SAND", "kill alice SKELETON", "breed alice PIG", "place alice STONE_BRICKS");
        // A cancelled break must not count.
        BlockBreakEvent cancelled = new BlockBreakEvent(new Block(Material.OAK_LOG, alice.getLocation()), alice);
        cancelled.setCancelled(true);
        server.getPluginManager().callEvent(cancelled);
        alice.getInventory().setItem(2, new ItemStack(Material.EMERALD));
        Inventory merchant = new Inventory(new Villager(alice.getLocation()), 3, Component.text("Villager"));
        // Raw slot 3 + 2 lies past the 3-slot merchant inventory, on the emerald in alice's own
        // slot 2, so the click is not a trade.
        server.getPluginManager().callEvent(new InventoryClickEvent(new InventoryView(alice, merchant), 3 + 2, false));
        assertEquals("[0, 0, 0, 0, 0, 0, 0, 0, 0, 0]", Arrays.toString(progress(alice)));
        // The third log is lost because the wood task is capped at its amount of 2, and the
        // COBBLESTONE break fills its task of 1.
        run("break alice OAK_LOG", "break alice OAK_LOG", "break alice OAK_LOG", "break alice COBBLESTONE");
        // A plain craft gives 4, and a shift craft of 10 gives 10 × 4 = 40, so the planks task
        // reaches 44.
        run("craft alice OAK_PLANKS 4", "craft alice OAK_PLANKS 4 shift 10");
        assertEquals("[2, 0, 44, 0, 0, 0, 0, 0, 0, 1]", Arrays.toString(progress(alice)));
        // With every slot full of stone there is no room for the result, so the shift craft adds
        // nothing.
        for (int slot = 0; slot < 36; slot++) {
            alice.getInventory().setItem(slot, new ItemStack(Material.STONE, 64));
        }
        run("craft alice OAK_PLANKS 4 shift 10");
        assertEquals(44, progress(alice)[2]);
        alice.getInventory().clear();
        // 30 × 4 = 120 would bring the total to 164, but progress stops at the task's amount of
        // 128.
        run("craft alice OAK_PLANKS 4 shift 30");
        assertEquals(128, progress(alice)[2]);

        run("tp alice timeshift_world 0 64 0");
        // The brewing stand is 6 blocks from alice, and the brew credits no one.
        server.getPluginManager().callEvent(new BrewEvent(new Block(Material.BREWING_STAND,
                new Location(alice.getWorld(), 6, 64, 0))));
        assertEquals(0, progress(alice)[7]);
    }

    @Test
    void aFullTaskLeavesTheCreditToTheNextTaskThatMatches() throws Exception {
        // Both tasks accept broken STONE: the first break fills the one-block task, and the second
        // goes to the next matching task instead of being lost.
        tasks("stone-age:\n  - {type: COLLECT, material: COBBLESTONE, amount: 1, description: 1 taş}\n"
                + "  - {type: COLLECT, material: STONE, amount: 2, description: 2 taş}\n");
        start("game.tasks-per-era", 2);
        alice = connect("alice", "tr_TR", true);
        run("alice /ts join", "alice /ts start", "break alice STONE", "break alice STONE");
        assertEquals(1, progress(alice)[1]);
    }

    @Test
    void aPlayerWhoDiesBecomesASpectatorWhoseTasksNoLongerCount() throws Exception {
        startEveryType();
        run("die alice");
        // The switch to spectator happens one tick after death.
        ticks(1);
        assertEquals(GameMode.SPECTATOR, alice.getGameMode());
        assertTrue(received(alice, "Öldünüz, artık izleyicisiniz."));
        assertEquals("[TimeShift] Öldüğünüz için görevleriniz artık sayılmıyor.", last(alice));
        alice.getReceivedMessages().clear();
        // After death, actions give no progress, and two messages still arrive.
        run("break alice OAK_LOG", "enchant alice");
        assertEquals(0, progress(alice)[0] + progress(alice)[5]);
        assertEquals(2, alice.getReceivedMessages().size());
    }

    @Test
    void aTeamAdvancesWhenEveryMemberIsDoneAndReachesTheFinalAfterAnEraWithoutTasks() throws Exception {
        // The iron age has no tasks, so finishing the bronze age makes the team a finalist while
        // it stays in the bronze age.
        tasks("stone-age:\n" + ONE_WOOD_TASK + "bronze-age:\n" + ONE_WOOD_TASK + "iron-age: []\n");
        // A single team puts alice and bob together, so the era changes only when both finish.
        start("game.tasks-per-era", 1, "game.team-count", 1);
        alice = connect("alice", "tr_TR", true);
        Player bob = connect("bob", "en_US", false);
        run("alice /ts join", "bob /ts join", "alice /ts start", "break alice OAK_LOG");
        assertEquals(Era.STONE_AGE, team(alice).getCurrentEra());
        run("break bob OAK_LOG");
        assertEquals(Era.BRONZE_AGE, team(alice).getCurrentEra());
        assertTrue(received(bob, "moved on to a new age: Bronz Devri"));
        assertTrue(received(alice, "Yeni çağ: Bronz Devri"));
        // The new era's tasks start at 0, and the book switches to the new age.
        assertEquals(0, plugin.getTaskTracker().getProgress(bob.getUniqueId(), "bronze-age-task-0"));
        assertTrue(book(bob).contains("Age: Bronz Devri"));
        run("break alice OAK_LOG", "break bob OAK_LOG");
        assertEquals(Era.BRONZE_AGE, team(alice).getCurrentEra());
        assertTrue(last(alice).contains("takımı finale ulaştı!"));
        assertTrue(plugin.getGameManager().getCurrentGame().getFinalists().contains(team(alice)));
    }

    @Test
    void afterTheLastEraTheTeamIsAFinalist() throws Exception {
        StringBuilder yaml = new StringBuilder();
        // One wood task for each era in Era.values order.
        for (Era era : Era.values()) {
            yaml.append(era.getConfigKey()).append(":\n").append(ONE_WOOD_TASK);
        }
        tasks(yaml.toString());
        start("game.tasks-per-era", 1);
        alice = connect("alice", "tr_TR", true);
        run("alice /ts join", "alice /ts start");
        // Nine breaks move the team through the eras to FUTURE_AGE, the last one, without reaching
        // the final.
        for (int i = 0; i < 9; i++) {
            run("break alice OAK_LOG");
        }
        assertEquals(Era.FUTURE_AGE, team(alice).getCurrentEra());
        assertFalse(received(alice, "finale ulaştı"));
        run("break alice OAK_LOG");
        assertTrue(last(alice).contains("takımı finale ulaştı!"));
    }

    @Test
    void aDeadMemberDoesNotHoldTheTeamBack() throws Exception {
        tasks("stone-age:\n" + ONE_WOOD_TASK + "bronze-age:\n" + ONE_WOOD_TASK);
        start("game.tasks-per-era", 1, "game.team-count", 1);
        alice = connect("alice", "tr_TR", true);
        Player bob = connect("bob", "tr_TR", false);
        // bob dies before doing anything, yet alice's break alone moves the team to the bronze
        // age, because the dead member's tasks are not waited for.
        run("alice /ts join", "bob /ts join", "alice /ts start", "die bob", "break alice OAK_LOG");
        UUID bobId = bob.getUniqueId();
        assertTrue(plugin.getGameManager().getCurrentGame().isSpectator(bobId));
        assertEquals(Era.BRONZE_AGE, team(alice).getCurrentEra());
    }
}
