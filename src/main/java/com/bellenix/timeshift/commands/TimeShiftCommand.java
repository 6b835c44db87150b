/*
 * Handles the /timeshift command and its tab completion for players. onCommand dispatches on the
 * first argument to lobby actions, a status GUI, admin game controls and config setters that save
 * world and lobby settings. Every action reaches the managers through the plugin's getters at call
 * time rather than through stored references, so it uses the new instances after a reload.
 * showStatusGUI builds a 54-slot chest view, with teams sorted by era, their task progress
 * computed from the task tracker, the viewer's own stats and a help book. The small helpers turn
 * percentages into coloured bars and eras into display blocks.
 */
package com.bellenix.timeshift.commands;

import com.bellenix.timeshift.TimeShift;
import com.bellenix.timeshift.managers.TaskManager;
import com.bellenix.timeshift.models.Era;
import com.bellenix.timeshift.models.Game;
import com.bellenix.timeshift.models.Team;
import com.bellenix.timeshift.utils.ColorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class TimeShiftCommand implements CommandExecutor, TabCompleter {

    private final TimeShift plugin;

    public TimeShiftCommand(TimeShift plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The pattern binds player for the rest of the method; console senders only get a message,
        // and true is returned so Bukkit never prints the usage text.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ColorUtil.toLegacy("&cBu komut sadece oyuncular tarafından kullanılabilir!"));
            return true;
        }

        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        // The subcommand is lowercased, so "JOIN" and "join" behave the same; anything unknown
        // falls through to the help text.
        switch (args[0].toLowerCase()) {
            case "join":
                plugin.getGameManager().joinLobby(player);
                break;

            case "leave":
                plugin.getGameManager().leaveLobby(player);
                // The leave message is sent whatever leaveLobby did, even if the player was not in
                // the lobby.
                player.sendMessage(ColorUtil.toLegacy("&cLobiyi terk ettiniz!"));
                break;

            case "status":
                showStatusGUI(player);
                break;

            case "start":
                if (!player.hasPermission("timeshift.admin")) {
                    player.sendMessage(ColorUtil.toLegacy("&cBu komutu kullanma yetkiniz yok!"));
                    return true;
                }

                // forceStart reports success; on failure the player is told that at least one
                // lobby player is needed.
                boolean started = plugin.getGameManager().forceStart();
                if (started) {
                    player.sendMessage(ColorUtil.toLegacy("&aOyun zorla başlatıldı!"));
                } else {
                    player.sendMessage(ColorUtil.toLegacy("&cOyun başlatılamadı! Lobide en az 1 oyuncu olmalı."));
                }
                break;

            case "stop":
                if (!player.hasPermission("timeshift.admin")) {
                    player.sendMessage(ColorUtil.toLegacy("&cBu komutu kullanma yetkiniz yok!"));
                    return true;
                }

                plugin.getGameManager().stopGame();
                player.sendMessage(ColorUtil.toLegacy("&cOyun durduruldu!"));
                break;

            case "reload":
                if (!player.hasPermission("timeshift.admin")) {
                    player.sendMessage(ColorUtil.toLegacy("&cBu komutu kullanma yetkiniz yok!"));
                    return true;
                }

                player.sendMessage(ColorUtil.toLegacy("&ePlugin yeniden yükleniyor..."));

                // Aktif bir oyun varsa durdur
                if (plugin.getGameManager().isGameActive()) {
                    // An active game is stopped before the managers are replaced, since
                    // reloadManagers itself does not stop it.
                    plugin.getGameManager().stopGame();
                }

                // Config ve manager'ları yeniden yükle
                plugin.reloadConfig();
                // reloadManagers swaps in new manager objects; this class reads them through the
                // getters on each use, so later commands reach the new ones.
                plugin.reloadManagers();

                player.sendMessage(ColorUtil.toLegacy("&aPlugin başarıyla yeniden yüklendi!"));
                player.sendMessage(ColorUtil.toLegacy("&7- Config yüklendi"));
                player.sendMessage(ColorUtil.toLegacy("&7- Takımlar yüklendi"));
                player.sendMessage(ColorUtil.toLegacy("&7- Görevler yüklendi"));
                player.sendMessage(ColorUtil.toLegacy("&7- Dünyalar yüklendi"));
                break;

            case "setlobby":
                if (!player.hasPermission("timeshift.admin")) {
                    player.sendMessage(plugin.getLocaleManager().getMessage(player, "command.no-permission"));
                    return true;
                }

                // The exact position, including yaw and pitch, is stored so the lobby spawn keeps
                // the facing direction.
                Location loc = player.getLocation();
                String worldName = loc.getWorld().getName();

                plugin.getConfig().set("game.lobby-world", worldName);
                plugin.getConfig().set("game.lobby-spawn.x", loc.getX());
                plugin.getConfig().set("game.lobby-spawn.y", loc.getY());
                plugin.getConfig().set("game.lobby-spawn.z", loc.getZ());
                plugin.getConfig().set("game.lobby-spawn.yaw", loc.getYaw());
                plugin.getConfig().set("game.lobby-spawn.pitch", loc.getPitch());
                plugin.saveConfig();

                // The message shows the coordinates cast to int, which truncates toward zero: x =
                // -12.7 is shown as -12, while the config keeps -12.7.
                player.sendMessage(plugin.getLocaleManager().getMessage(player, "command.lobby-set",
                        "world", worldName,
                        "x", (int) loc.getX(),
                        "y", (int) loc.getY(),
                        "z", (int) loc.getZ()));
                break;

            case "setgameworld":
                if (!player.hasPermission("timeshift.admin")) {
                    player.sendMessage(plugin.getLocaleManager().getMessage(player, "command.no-permission"));
                    return true;
                }

                if (args.length < 2) {
                    player.sendMessage(plugin.getLocaleManager().getMessage(player, "command.usage",
                            "usage", "/ts setgameworld <dünya_adı>"));
                    return true;
                }

                String worldNameParam = args[1];
                // Bukkit.getWorld returns null for a world that is not loaded, so only loaded
                // worlds can be set as the game world.
                World world = Bukkit.getWorld(worldNameParam);
                if (world == null) {
                    player.sendMessage(plugin.getLocaleManager().getMessage(player, "command.world-not-found",
                            "world", worldNameParam));
                    return true;
                }

                plugin.getConfig().set("game.game-world", worldNameParam);
                plugin.saveConfig();

                player.sendMessage(plugin.getLocaleManager().getMessage(player, "command.gameworld-set",
                        "world", worldNameParam));
                // The new game world is only saved to config; the player is told a reload is
                // needed before it takes effect.
                player.sendMessage(plugin.getLocaleManager().getMessage(player, "command.reload-required"));
                break;

            case "seteliminatedworld":
                if (!player.hasPermission("timeshift.admin")) {
                    player.sendMessage(plugin.getLocaleManager().getMessage(player, "command.no-permission"));
                    return true;
                }

                if (args.length < 2) {
                    player.sendMessage(plugin.getLocaleManager().getMessage(player, "command.usage",
                            "usage", "/ts seteliminatedworld <dünya_adı|lobby>"));
                    return true;
                }

                String elimWorldName = args[1];

                // "lobby" özel değer
                if (!elimWorldName.equalsIgnoreCase("lobby")) {
                    World elimWorld = Bukkit.getWorld(elimWorldName);
                    if (elimWorld == null) {
                        player.sendMessage(plugin.getLocaleManager().getMessage(player, "command.world-not-found",
                                "world", elimWorldName));
                        return true;
                    }
                }

                // The name is stored exactly as typed, so "LOBBY" is saved in upper case.
                plugin.getConfig().set("game.eliminated-world", elimWorldName);
                plugin.saveConfig();

                player.sendMessage(plugin.getLocaleManager().getMessage(player, "command.eliminatedworld-set",
                        "world", elimWorldName));
                break;

            default:
                sendHelp(player);
                break;
        }

        return true;
    }

    /**
     * The admin section is shown only to holders of timeshift.admin, matching the permission
     * checks in onCommand.
     */
    private void sendHelp(Player player) {
        player.sendMessage(ColorUtil.toLegacy("&8&m                                    "));
        player.sendMessage(ColorUtil.toLegacy("&6&l⚔ TimeShift Komutları ⚔"));
        player.sendMessage(ColorUtil.toLegacy("&8&m                                    "));
        player.sendMessage("");
        player.sendMessage(ColorUtil.toLegacy("&e/ts join &8- &7Lobiye katıl"));
        player.sendMessage(ColorUtil.toLegacy("&e/ts leave &8- &7Lobiyi terk et"));
        player.sendMessage(ColorUtil.toLegacy("&e/ts status &8- &7Oyun durumunu göster &8(GUI)"));

        if (player.hasPermission("timeshift.admin")) {
            player.sendMessage("");
            player.sendMessage(ColorUtil.toLegacy("&c&lYönetici:"));
            player.sendMessage(ColorUtil.toLegacy("&e/ts start &8- &7Oyunu zorla başlat"));
            player.sendMessage(ColorUtil.toLegacy("&e/ts stop &8- &7Oyunu durdur"));
            player.sendMessage(ColorUtil.toLegacy("&e/ts reload &8- &7Plugin'i yeniden yükle"));
            player.sendMessage("");
            player.sendMessage(ColorUtil.toLegacy("&6&lAyarlar:"));
            player.sendMessage(ColorUtil.toLegacy("&e/ts setlobby &8- &7Lobi spawn'ını ayarla"));
            player.sendMessage(ColorUtil.toLegacy("&e/ts setgameworld <dünya> &8- &7Oyun dünyasını ayarla"));
            player.sendMessage(ColorUtil.toLegacy("&e/ts seteliminatedworld <dünya> &8- &7Elenen oyuncu dünyasını ayarla"));
        }

        player.sendMessage("");
        player.sendMessage(ColorUtil.toLegacy("&8&m                                    "));
    }

    /**
     * Oyuncunun tamamladığı görev sayısını hesapla
     */
    private int getCompletedTaskCount(UUID playerId) {
        // Counts the player's tracked tasks whose progress has reached the required amount; an
        // empty task list gives 0.
        List<TaskManager.TaskData> tasks = plugin.getTaskTracker().getPlayerTasks(playerId);
        int completed = 0;
        for (TaskManager.TaskData task : tasks) {
            int progress = plugin.getTaskTracker().getProgress(playerId, task.getId());
            // A task with amount 10 counts as complete at progress 10 or more, not at 9.
            if (progress >= task.getAmount()) {
                completed++;
            }
        }
        return completed;
    }

    /**
     * GUI olarak oyun durumunu göster
     */
    private void showStatusGUI(Player player) {
        Game game = plugin.getGameManager().getCurrentGame();

        // A game in the WAITING state is treated like no game, so the GUI opens only once a game
        // has left the lobby stage.
        if (game == null || game.getState() == Game.GameState.WAITING) {
            player.sendMessage(ColorUtil.toLegacy("&cŞu anda aktif bir oyun yok!"));
            return;
        }

        UUID playerId = player.getUniqueId();
        // This can be null for a viewer who is not on a team; the info item and the "your team"
        // marker are then left out.
        Team playerTeam = game.getPlayerTeam(playerId);

        // GUI oluştur (9x6 = 54 slot)
        Inventory gui = plugin.getServer().createInventory(null, 54,
                ColorUtil.toComponent("&8⚔ &6&lTimeShift &8⚔ &7Oyun Durumu"));

        // Dekoratif gri ve siyah camlar
        ItemStack grayPane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        // The panes get an empty display name so hovering over the border shows no item name.
        ItemMeta grayMeta = grayPane.getItemMeta();
        grayMeta.displayName(ColorUtil.toComponent(""));
        grayPane.setItemMeta(grayMeta);

        ItemStack blackPane = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta blackMeta = blackPane.getItemMeta();
        blackMeta.displayName(ColorUtil.toComponent(""));
        blackPane.setItemMeta(blackMeta);

        // Üst ve alt sıra gri cam
        for (int i = 0; i < 9; i++) {
            // Slots 0–8 form the top row and 45–53 the bottom row of the six rows.
            gui.setItem(i, grayPane);
            gui.setItem(45 + i, grayPane);
        }

        // Sol ve sağ kenarlar siyah cam
        for (int i = 1; i < 5; i++) {
            // For i = 1..4 this fills slots 9, 18, 27, 36 on the left and 17, 26, 35, 44 on the
            // right, the side columns of the middle rows.
            gui.setItem(i * 9, blackPane);
            gui.setItem(i * 9 + 8, blackPane);
        }

        // Takımları çağlarına göre sırala (yüksek çağ önce)
        List<Team> teams = game.getTeams();
        // Higher era order comes first; List.sort is stable, so teams in the same era keep their
        // order from getTeams.
        teams.sort((t1, t2) -> {
            Era era1 = t1.getCurrentEra();
            Era era2 = t2.getCurrentEra();

            // Önce çağa göre büyükten küçüğe (yüksek çağ = iyi)
            int eraCompare = Integer.compare(era2.getOrder(), era1.getOrder());
            if (eraCompare != 0) return eraCompare;

            // Aynı çağdaysa eşit kabul et
            return 0;
        });

        // Takım pozisyonları (merkez sırası)
        int[] teamSlots = teams.size() == 2 ? new int[]{20, 24} : new int[]{20, 22, 24, 31};

        // Sıralı takımları diz
        for (int i = 0; i < Math.min(teams.size(), teamSlots.length); i++) {
            Team team = teams.get(i);
            int slot = teamSlots[i];

            ItemStack item;

            // Elenen takımlar için özel item
            if (team.isEliminated()) {
                // An eliminated team shows a barrier block instead of its era block and gets no
                // progress lines.
                item = new ItemStack(Material.BARRIER);
            } else {
                // Takımın çağına göre block
                item = new ItemStack(getEraBlock(team.getCurrentEra()));
            }

            ItemMeta meta = item.getItemMeta();
            meta.displayName(ColorUtil.toComponent(team.getColor() + "&l" + team.getName().toUpperCase()));

            List<Component> lore = new ArrayList<>();
            lore.add(ColorUtil.toComponent(""));

            // Elenen takım gösterimi
            if (team.isEliminated()) {
                lore.add(ColorUtil.toComponent("&c&l✖ ELENDİ"));
                lore.add(ColorUtil.toComponent(""));
                lore.add(ColorUtil.toComponent("&7Bu takım yarışmadan elendi."));
            } else {
                // Mevcut çağ
                lore.add(ColorUtil.toComponent("&6⚡ Çağ: &e&l" + team.getCurrentEra().getDisplayName()));
                lore.add(ColorUtil.toComponent(""));

                // Takım ilerleme barı
                int teamCompleted = 0;
                int teamTotal = 0;
                // Each member is expected to finish tasks-per-era tasks, 5 if the key is missing,
                // so the team total grows with team size.
                int requiredTasks = plugin.getConfig().getInt("game.tasks-per-era", 5);

                for (UUID memberId : team.getPlayers()) {
                    int completed = getCompletedTaskCount(memberId);
                    teamCompleted += completed;
                    teamTotal += requiredTasks;
                }

                // Integer math: 3 members with 5 tasks each and 7 completed gives 700 / 15 = 46%.
                int percentage = teamTotal > 0 ? (teamCompleted * 100 / teamTotal) : 0;
                String progressBar = getVisualProgressBar(percentage);
                lore.add(ColorUtil.toComponent("&7İlerleme: " + progressBar));
                lore.add(ColorUtil.toComponent("&7Görevler: &a" + teamCompleted + " &7/ &e" + teamTotal + " &8(" + percentage + "%)"));
                lore.add(ColorUtil.toComponent(""));

                // Oyuncular ve spectator'lar
                int spectatorCount = 0;
                for (UUID memberId : team.getPlayers()) {
                    if (game.isSpectator(memberId)) {
                        spectatorCount++;
                    }
                }
                // Living players are team members minus those the game marks as spectators.
                int aliveCount = team.getPlayerCount() - spectatorCount;

                lore.add(ColorUtil.toComponent("&7👥 Oyuncular: &a" + aliveCount + " &7/ &f" + team.getPlayerCount()));
                if (spectatorCount > 0) {
                    lore.add(ColorUtil.toComponent("&7💀 Ölenler: &c" + spectatorCount));
                }
            }

            // Oyuncunun takımı ise
            if (team.equals(playerTeam)) {
                lore.add(ColorUtil.toComponent(""));
                lore.add(ColorUtil.toComponent("&a&l✔ SİZİN TAKIMINIZ"));
            }

            meta.lore(lore);
            item.setItemMeta(meta);
            gui.setItem(slot, item);
        }

        // Oyuncunun kendi bilgileri (alt orta)
        if (playerTeam != null) {
            ItemStack infoItem = new ItemStack(Material.PLAYER_HEAD);
            ItemMeta infoMeta = infoItem.getItemMeta();
            infoMeta.displayName(ColorUtil.toComponent("&6&l📋 Bilgileriniz"));

            List<Component> infoLore = new ArrayList<>();
            infoLore.add(ColorUtil.toComponent(""));
            infoLore.add(ColorUtil.toComponent("&7Takım: " + playerTeam.getColoredName()));
            infoLore.add(ColorUtil.toComponent("&7Çağ: &e" + playerTeam.getCurrentEra().getDisplayName()));
            infoLore.add(ColorUtil.toComponent(""));

            int myCompleted = getCompletedTaskCount(playerId);
            int totalTasks = plugin.getConfig().getInt("game.tasks-per-era", 5);
            // With 3 of 5 tasks done this gives 300 / 5 = 60%; a tasks-per-era of 0 yields 0%
            // instead of dividing by zero.
            int myPercentage = totalTasks > 0 ? (myCompleted * 100 / totalTasks) : 0;

            String myProgressBar = getVisualProgressBar(myPercentage);
            infoLore.add(ColorUtil.toComponent("&7Görevleriniz:"));
            infoLore.add(ColorUtil.toComponent(myProgressBar));
            infoLore.add(ColorUtil.toComponent("&a" + myCompleted + " &7/ &e" + totalTasks + " &8(" + myPercentage + "%)"));

            // Spectator durumu
            if (game.isSpectator(playerId)) {
                infoLore.add(ColorUtil.toComponent(""));
                infoLore.add(ColorUtil.toComponent("&c&l💀 SPECTATOR"));
                infoLore.add(ColorUtil.toComponent("&7Görevleriniz sayılmıyor"));
            }

            infoMeta.lore(infoLore);
            infoItem.setItemMeta(infoMeta);
            // Slot 49 is the centre of the bottom row and replaces the gray pane placed there
            // earlier.
            gui.setItem(49, infoItem);
        }

        // Bilgi kitabı (alt sıra)
        ItemStack helpItem = new ItemStack(Material.BOOK);
        ItemMeta helpMeta = helpItem.getItemMeta();
        helpMeta.displayName(ColorUtil.toComponent("&e&lℹ Bilgi"));

        List<Component> helpLore = new ArrayList<>();
        helpLore.add(ColorUtil.toComponent(""));
        helpLore.add(ColorUtil.toComponent("&7Takımlar çağlarına göre sıralanmıştır."));
        helpLore.add(ColorUtil.toComponent("&7İlk 10. çağa ulaşan 2 takım finale kalır."));
        helpLore.add(ColorUtil.toComponent(""));
        helpLore.add(ColorUtil.toComponent("&6Komutlar:"));
        helpLore.add(ColorUtil.toComponent("&e/ts status &7- Bu menüyü aç"));

        helpMeta.lore(helpLore);
        helpItem.setItemMeta(helpMeta);
        // The help book goes just left of the info item, also replacing a gray pane.
        gui.setItem(48, helpItem);

        player.openInventory(gui);
    }

    /**
     * Görsel ilerleme barı oluştur
     */
    private String getVisualProgressBar(int percentage) {
        // One cell per full 10%: 46% fills 4 cells and 100% fills all 10; anything above 100%
        // still draws only 10 cells because the loop stops there.
        int filled = percentage / 10; // 10 karakter üzerinden
        StringBuilder bar = new StringBuilder("&8[");

        for (int i = 0; i < 10; i++) {
            if (i < filled) {
                // All filled cells share one colour chosen from the whole percentage: green from
                // 80%, yellow from 50%, red below that.
                if (percentage >= 80) {
                    bar.append("&a█");
                } else if (percentage >= 50) {
                    bar.append("&e█");
                } else {
                    bar.append("&c█");
                }
            } else {
                bar.append("&7░");
            }
        }
        bar.append("&8]");
        return bar.toString();
    }

    /**
     * Çağa göre block döndür
     */
    private Material getEraBlock(Era era) {
        // A switch expression over an enum must be exhaustive, so adding an Era constant without a
        // case here stops compilation.
        return switch (era) {
            case STONE_AGE -> Material.COBBLESTONE;
            case BRONZE_AGE -> Material.COPPER_BLOCK;
            case IRON_AGE -> Material.IRON_BLOCK;
            case MEDIEVAL -> Material.STONE_BRICKS;
            case GUNPOWDER_AGE -> Material.TNT;
            case DISCOVERY_AGE -> Material.COMPASS;
            case INDUSTRIAL_AGE -> Material.ANVIL;
            case MODERN_AGE -> Material.DIAMOND_BLOCK;
            case DIGITAL_AGE -> Material.REDSTONE_BLOCK;
            case FUTURE_AGE -> Material.BEACON;
        };
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // For the first argument, subcommands are filtered by a case-insensitive prefix, and admin
        // subcommands are offered only to holders of timeshift.admin.
        if (args.length == 1) {
            List<String> commands = new ArrayList<>(Arrays.asList("join", "leave", "status"));
            if (sender.hasPermission("timeshift.admin")) {
                commands.add("start");
                commands.add("stop");
                commands.add("reload");
                commands.add("setlobby");
                commands.add("setgameworld");
                commands.add("seteliminatedworld");
            }
            return commands.stream()
                    .filter(cmd -> cmd.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // setgameworld ve seteliminatedworld için dünya tamamlama
        if (args.length == 2 && (args[0].equalsIgnoreCase("setgameworld") || args[0].equalsIgnoreCase("seteliminatedworld"))) {
            // For the two world setters, the second argument is completed from the names of
            // currently loaded worlds, matched by prefix ignoring case.
            return Bukkit.getWorlds().stream()
                    .map(WorldInfo::getName)
                    .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }

        // Any other position gets an empty list, so no suggestions are shown.
        return completions;
    }
}
