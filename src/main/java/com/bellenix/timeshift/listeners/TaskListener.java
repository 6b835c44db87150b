/*
 * Turns gameplay events into progress on each player's tasks while a game is active, and starts an
 * era-advance check once a whole team has met its quota. Each Bukkit handler pulls out the acting
 * player and the relevant material, entity type or count, then hands it to a check method. That
 * method loads the current game, stops unless it is ACTIVE, tells spectators their tasks are
 * disabled, and walks the player's task list from the task tracker. A matching task has its
 * progress raised but capped at the task's amount, and the task book is refreshed. When a task
 * reaches its amount, checkTeamProgress counts finished tasks for every non-spectator teammate
 * against the configured tasks-per-era.
 */
package com.bellenix.timeshift.listeners;

import com.bellenix.timeshift.TimeShift;
import com.bellenix.timeshift.managers.TaskManager;
import com.bellenix.timeshift.models.Game;
import com.bellenix.timeshift.models.Team;
import com.bellenix.timeshift.utils.Logger;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;

public class TaskListener implements Listener {
    
    /**
     * Source of the game manager, task tracker, locale manager, config and logger; every check
     * re-reads the current game through it on each event, so no game state is cached in this
     * listener.
     */
    private final TimeShift plugin;
    
    public TaskListener(TimeShift plugin) {
        this.plugin = plugin;
    }
    
    /**
     * With ignoreCancelled, a break cancelled by another listener earns nothing; each broken block
     * counts as one, whatever it drops.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        // The block is still in the world during this event, so this is the type of the block
        // being broken.
        Material blockType = event.getBlock().getType();
        
        // Collect görevi kontrolü
        checkCollectTask(player, blockType);
    }
    
    @EventHandler(ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        // For a place event the block is the newly placed one, so its type is what the player put
        // down.
        Material blockType = event.getBlock().getType();
        
        // Build görevi kontrolü
        checkBuildTask(player, blockType);
    }
    
    @EventHandler(ignoreCancelled = true)
    public void onCraft(CraftItemEvent event) {
        // Crafts by non-player entities are ignored; the pattern binds the clicker as player for
        // the rest of the method.
        if (!(event.getWhoClicked() instanceof Player player)) return;
        
        // The current item of a craft event is the result slot, so a null result ends the handler
        // with no progress.
        ItemStack result = event.getCurrentItem();
        if (result == null) return;
        
        Material craftedType = result.getType();
        
        // Shift-click ile stack craft ederken doğru miktarı al
        int amount = result.getAmount();
        
        if (event.isShiftClick()) {
            // Shift-click varsa, craft edilebilecek maksimum miktarı hesapla
            int maxCraftable = getMaxCraftableAmount(event, result);
            // Example: logs in one slot of 10 with room for 40 planks give 10 crafts times 4 = 40
            // credited; a full inventory gives 0 crafts, so 0 is added.
            amount = maxCraftable * result.getAmount();
        }
        
        // Craft görevi kontrolü
        checkCraftTask(player, craftedType, amount);
    }
    
    /**
     * Shift-click ile craft edilebilecek maksimum miktarı hesaplar
     */
    private int getMaxCraftableAmount(CraftItemEvent event, ItemStack result) {
        CraftingInventory inventory = event.getInventory();
        ItemStack[] matrix = inventory.getMatrix();
        
        // Starts at 64 and lowers to the smallest occupied slot, treating each occupied slot as
        // giving up one item per craft; with no ingredients at all it stays 64 and only the room
        // check limits it.
        int maxCraftable = 64;
        
        for (ItemStack ingredient : matrix) {
            // Empty grid slots show up as null or AIR and are skipped, so they never pull the
            // minimum down to zero.
            if (ingredient != null && ingredient.getType() != Material.AIR) {
                int ingredientAmount = ingredient.getAmount();
                maxCraftable = Math.min(maxCraftable, ingredientAmount);
            }
        }
        
        // The result's max stack size serves as the capacity of an empty slot and as the ceiling
        // for a partly filled one.
        int resultStackSize = result.getMaxStackSize();
        // This also limits crafts to the room the player's inventory has for the result. For
        // example, 4 planks per craft and a 10-log slot give min(64, 10) = 10 crafts when 40
        // planks fit, and 0 crafts when the inventory is full.
        int room = 0;
        // Storage contents cover the main inventory only; a slot of the same type adds its free
        // space (e.g. 60 of 64 adds 4), and a slot holding another item adds nothing.
        for (ItemStack item : event.getWhoClicked().getInventory().getStorageContents()) {
            if (item == null || item.getType() == Material.AIR) room += resultStackSize;
            else if (item.getType() == result.getType()) room += resultStackSize - item.getAmount();
        }
        // Integer division rounds down to whole crafts: room 42 at 4 per craft gives 10, not 10.5.
        maxCraftable = Math.min(maxCraftable, room / result.getAmount());
        
        return maxCraftable;
    }
    
    /**
     * Not filtered on cancellation; only deaths with a player killer count, and the type passed on
     * is the victim's.
     */
    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        Player killer = event.getEntity().getKiller();
        // getKiller is null when no player is credited with the kill, e.g. a mob killed by fall
        // damage alone.
        if (killer == null) return;
        
        // Kill görevi kontrolü
        checkKillTask(killer, event.getEntityType());
    }
    
    @EventHandler(ignoreCancelled = true)
    public void onEntityBreed(EntityBreedEvent event) {
        // Breeding whose breeder is not a player is skipped; the entity type checked is the
        // event's entity, the offspring.
        if (!(event.getBreeder() instanceof Player player)) return;
        
        // Breed görevi kontrolü
        checkBreedTask(player, event.getEntityType());
    }
    
    @EventHandler(ignoreCancelled = true)
    public void onEnchant(EnchantItemEvent event) {
        // Every completed enchant counts once, whatever the item or the levels spent.
        Player player = event.getEnchanter();
        
        // Enchant görevi kontrolü
        checkEnchantTask(player);
    }
    
    @EventHandler
    public void onVillagerTrade(VillagerAcquireTradeEvent event) {
        // Trade görevleri onInventoryClick içinde sayılıyor
    }
    
    @EventHandler(ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        
        // Merchant inventory tıklamasıymış
        if (event.getInventory().getHolder() instanceof Villager) {
            // Result slot'u tıklandıysa (raw slot 2; oyuncunun kendi envanteri sayılmaz)
            if (event.getRawSlot() == 2 && event.getCurrentItem() != null) {
                // One trade is counted per click on a non-null result slot, so a single
                // shift-click adds one no matter how many trades it takes.
                checkTradeTask(player);
            }
        }
    }
    
    @EventHandler(ignoreCancelled = true)
    public void onPotionBrew(BrewEvent event) {
        // Yakındaki oyuncuyu bul
        var block = event.getBlock();
        // Looks in a 5-block half-width box around the brewing stand; only the first player the
        // world returns is credited, and a brew with nobody in range counts for no one.
        for (var entity : block.getWorld().getNearbyEntities(block.getLocation(), 5, 5, 5)) {
            if (entity instanceof Player player) {
                checkBrewTask(player);
                break;
            }
        }
    }
    
    private void checkCollectTask(Player player, Material material) {
        // All check methods share this gate: no game or a non-ACTIVE state returns before any task
        // is read.
        Game game = plugin.getGameManager().getCurrentGame();
        if (game == null) {
            Logger.debug("COLLECT: Oyun yok");
            return;
        }
        if (game.getState() != Game.GameState.ACTIVE) {
            Logger.debug("COLLECT: Oyun aktif değil - Durum: " + game.getState());
            return;
        }
        
        UUID playerId = player.getUniqueId();
        // Spectators receive the disabled-task message on every qualifying event and their tasks
        // are never loaded.
        if (game.isSpectator(playerId)) {
            player.sendMessage(plugin.getLocaleManager().getMessage(player, "death.task-disabled"));
            return;
        }
        List<TaskManager.TaskData> tasks = plugin.getTaskTracker().getPlayerTasks(playerId);
        
        Logger.debug("=== COLLECT KONTROL ===");
        Logger.debug("Oyuncu: " + player.getName());
        Logger.debug("Material: " + material.name());
        Logger.debug("Görev sayısı: " + tasks.size());
        
        for (TaskManager.TaskData task : tasks) {
            Logger.debug("  Görev kontrol: " + task.getType() + " - " + task.getMaterial());
            if (!"COLLECT".equals(task.getType())) continue;
            
            // Materyal eşleşmesini kontrol et (büyük/küçük harf duyarsız)
            String taskMaterial = task.getMaterial();
            String blockMaterial = material.name();
            
            boolean matches = false;
            
            // Direkt eşleşme kontrolü
            if (blockMaterial.equalsIgnoreCase(taskMaterial)) {
                matches = true;
                Logger.debug("    ✓ Direkt eşleşme!");
            }
            // Özel durumlar: Taş blokları COBBLESTONE görevi için
            else if ("COBBLESTONE".equalsIgnoreCase(taskMaterial) && 
                     ("STONE".equalsIgnoreCase(blockMaterial) || "COBBLESTONE".equalsIgnoreCase(blockMaterial))) {
                matches = true;
                Logger.debug("    ✓ COBBLESTONE eşleşmesi (STONE/COBBLESTONE)!");
            }
            // WOOD görevi için log kontrolü
            else if ("WOOD".equalsIgnoreCase(taskMaterial) && blockMaterial.contains("_LOG")) {
                matches = true;
                Logger.debug("    ✓ WOOD eşleşmesi!");
            }
            // PLANKS görevi için planks kontrolü
            else if ("PLANKS".equalsIgnoreCase(taskMaterial) && blockMaterial.contains("_PLANKS")) {
                matches = true;
                Logger.debug("    ✓ PLANKS eşleşmesi!");
            }
            
            if (!matches) {
                Logger.debug("    ✗ Eşleşme yok: " + blockMaterial + " != " + taskMaterial);
                continue;
            }
            
            // Progress rises by one per block but never past the target: 9/10 becomes 10, and
            // 10/10 is written back as 10.
            int current = plugin.getTaskTracker().getProgress(playerId, task.getId());
            int newProgress = Math.min(current + 1, task.getAmount());
            plugin.getTaskTracker().updateProgress(playerId, task.getId(), newProgress, task.getAmount());
            
            // ⚡ Task book'u güncelle
            plugin.getTaskTracker().updateTaskBook(player);
            
            Logger.debug("    ✓✓ İlerleme güncellendi: " + newProgress + "/" + task.getAmount());
            
            // This is also true for a task that was already full, so passing over a finished task
            // on the way to an open one runs the team check again.
            if (newProgress >= task.getAmount()) {
                Logger.debug("    ✓✓✓ Görev tamamlandı!");
                checkTeamProgress(player);
            }
            
            // Only the first matching COLLECT task that was not yet full is credited per block, so
            // two tasks that accept the same block never both advance from one break. A full task
            // before it is re-stored as above, and the search goes on.
            if (current < task.getAmount()) break;
        }
    }
    
    /**
     * Unlike collect, a BUILD task matches only the exact block name in any case, with no aliases.
     */
    private void checkBuildTask(Player player, Material material) {
        Game game = plugin.getGameManager().getCurrentGame();
        if (game == null || game.getState() != Game.GameState.ACTIVE) return;
        
        UUID playerId = player.getUniqueId();
        if (game.isSpectator(playerId)) {
            player.sendMessage(plugin.getLocaleManager().getMessage(player, "death.task-disabled"));
            return;
        }
        List<TaskManager.TaskData> tasks = plugin.getTaskTracker().getPlayerTasks(playerId);
        
        Logger.debug("BUILD kontrol: " + material.name());
        
        for (TaskManager.TaskData task : tasks) {
            // Type and material must both match; a task whose material does not match the placed
            // block is never touched.
            if ("BUILD".equals(task.getType()) && material.name().equalsIgnoreCase(task.getMaterial())) {
                int current = plugin.getTaskTracker().getProgress(playerId, task.getId());
                int newProgress = Math.min(current + 1, task.getAmount());
                plugin.getTaskTracker().updateProgress(playerId, task.getId(), newProgress, task.getAmount());
                
                // ⚡ Task book'u güncelle
                plugin.getTaskTracker().updateTaskBook(player);
                
                Logger.debug("  ✓ BUILD İlerleme: " + newProgress + "/" + task.getAmount());
                
                if (newProgress >= task.getAmount()) {
                    checkTeamProgress(player);
                }
                
                // Same stopping rule as collect: the first matching task that was not already full
                // takes the credit and ends the loop.
                if (current < task.getAmount()) break;
            }
        }
    }
    
    /**
     * Crafting credits a batch amount in one step, clamped at the target: 7/10 plus 40 gives 10,
     * not 47.
     */
    private void checkCraftTask(Player player, Material material, int amount) {
        Game game = plugin.getGameManager().getCurrentGame();
        if (game == null || game.getState() != Game.GameState.ACTIVE) return;
        
        UUID playerId = player.getUniqueId();
        if (game.isSpectator(playerId)) {
            player.sendMessage(plugin.getLocaleManager().getMessage(player, "death.task-disabled"));
            return;
        }
        List<TaskManager.TaskData> tasks = plugin.getTaskTracker().getPlayerTasks(playerId);
        
        for (TaskManager.TaskData task : tasks) {
            if ("CRAFT".equals(task.getType()) && material.name().equalsIgnoreCase(task.getMaterial())) {
                int current = plugin.getTaskTracker().getProgress(playerId, task.getId());
                // A zero amount, as from a shift-click with no room, leaves progress unchanged.
                int newProgress = Math.min(current + amount, task.getAmount());
                plugin.getTaskTracker().updateProgress(playerId, task.getId(), newProgress, task.getAmount());
                
                // ⚡ Task book'u güncelle
                plugin.getTaskTracker().updateTaskBook(player);
                
                if (newProgress >= task.getAmount()) {
                    checkTeamProgress(player);
                }
                
                // Stops at the first CRAFT task for this item that had room, so two tasks for the
                // same item are filled one after the other.
                if (current < task.getAmount()) break;
            }
        }
    }
    
    /**
     * Kill checks log every kill and every task through the plugin logger at info level, while the
     * other checks use Logger.debug.
     */
    private void checkKillTask(Player player, EntityType entityType) {
        Game game = plugin.getGameManager().getCurrentGame();
        if (game == null || game.getState() != Game.GameState.ACTIVE) return;
        
        UUID playerId = player.getUniqueId();
        if (game.isSpectator(playerId)) {
            player.sendMessage(plugin.getLocaleManager().getMessage(player, "death.task-disabled"));
            return;
        }
        List<TaskManager.TaskData> tasks = plugin.getTaskTracker().getPlayerTasks(playerId);
        
        plugin.getLogger().info("KILL kontrol: " + entityType.name());
        
        for (TaskManager.TaskData task : tasks) {
            plugin.getLogger().info("  Görev: " + task.getType() + " - " + task.getEntity());
            
            // Kill tasks are keyed by the task's entity field, not its material, and compared with
            // the victim type's name in any case.
            if ("KILL".equals(task.getType()) && entityType.name().equalsIgnoreCase(task.getEntity())) {
                int current = plugin.getTaskTracker().getProgress(playerId, task.getId());
                int newProgress = Math.min(current + 1, task.getAmount());
                plugin.getTaskTracker().updateProgress(playerId, task.getId(), newProgress, task.getAmount());
                
                // ⚡ Task book'u güncelle
                plugin.getTaskTracker().updateTaskBook(player);
                
                plugin.getLogger().info("  ✓ KILL İlerleme: " + newProgress + "/" + task.getAmount());
                
                if (newProgress >= task.getAmount()) {
                    checkTeamProgress(player);
                }
                
                if (current < task.getAmount()) break;
            }
        }
    }
    
    /**
     * Breed tasks compare the offspring's type name with the task's entity field, ignoring case.
     */
    private void checkBreedTask(Player player, EntityType entityType) {
        Game game = plugin.getGameManager().getCurrentGame();
        if (game == null || game.getState() != Game.GameState.ACTIVE) return;
        
        UUID playerId = player.getUniqueId();
        if (game.isSpectator(playerId)) {
            player.sendMessage(plugin.getLocaleManager().getMessage(player, "death.task-disabled"));
            return;
        }
        List<TaskManager.TaskData> tasks = plugin.getTaskTracker().getPlayerTasks(playerId);
        
        for (TaskManager.TaskData task : tasks) {
            if ("BREED".equals(task.getType()) && entityType.name().equalsIgnoreCase(task.getEntity())) {
                int current = plugin.getTaskTracker().getProgress(playerId, task.getId());
                int newProgress = Math.min(current + 1, task.getAmount());
                plugin.getTaskTracker().updateProgress(playerId, task.getId(), newProgress, task.getAmount());
                
                // ⚡ Task book'u güncelle
                plugin.getTaskTracker().updateTaskBook(player);
                
                if (newProgress >= task.getAmount()) {
                    checkTeamProgress(player);
                }
                
                if (current < task.getAmount()) break;
            }
        }
    }
    
    /**
     * Called once per enchant, so each enchant adds exactly one to at most one non-full ENCHANT
     * task.
     */
    private void checkEnchantTask(Player player) {
        Game game = plugin.getGameManager().getCurrentGame();
        if (game == null || game.getState() != Game.GameState.ACTIVE) return;
        
        UUID playerId = player.getUniqueId();
        if (game.isSpectator(playerId)) {
            player.sendMessage(plugin.getLocaleManager().getMessage(player, "death.task-disabled"));
            return;
        }
        List<TaskManager.TaskData> tasks = plugin.getTaskTracker().getPlayerTasks(playerId);
        
        for (TaskManager.TaskData task : tasks) {
            // ENCHANT, TRADE and BREW tasks match on type alone, so the first task of that type
            // that is not yet full takes the credit regardless of item or potion.
            if ("ENCHANT".equals(task.getType())) {
                int current = plugin.getTaskTracker().getProgress(playerId, task.getId());
                int newProgress = Math.min(current + 1, task.getAmount());
                plugin.getTaskTracker().updateProgress(playerId, task.getId(), newProgress, task.getAmount());
                
                // ⚡ Task book'u güncelle
                plugin.getTaskTracker().updateTaskBook(player);
                
                if (newProgress >= task.getAmount()) {
                    checkTeamProgress(player);
                }
                
                if (current < task.getAmount()) break;
            }
        }
    }
    
    /**
     * Trade progress comes only from merchant result clicks, one per click.
     */
    private void checkTradeTask(Player player) {
        Game game = plugin.getGameManager().getCurrentGame();
        if (game == null || game.getState() != Game.GameState.ACTIVE) return;
        
        UUID playerId = player.getUniqueId();
        if (game.isSpectator(playerId)) {
            player.sendMessage(plugin.getLocaleManager().getMessage(player, "death.task-disabled"));
            return;
        }
        List<TaskManager.TaskData> tasks = plugin.getTaskTracker().getPlayerTasks(playerId);
        
        for (TaskManager.TaskData task : tasks) {
            if ("TRADE".equals(task.getType())) {
                int current = plugin.getTaskTracker().getProgress(playerId, task.getId());
                int newProgress = Math.min(current + 1, task.getAmount());
                plugin.getTaskTracker().updateProgress(playerId, task.getId(), newProgress, task.getAmount());
                
                // ⚡ Task book'u güncelle
                plugin.getTaskTracker().updateTaskBook(player);
                
                if (newProgress >= task.getAmount()) {
                    checkTeamProgress(player);
                }
                
                if (current < task.getAmount()) break;
            }
        }
    }
    
    /**
     * Called for at most one player per brew event, adding one to that player's first open BREW
     * task.
     */
    private void checkBrewTask(Player player) {
        Game game = plugin.getGameManager().getCurrentGame();
        if (game == null || game.getState() != Game.GameState.ACTIVE) return;
        
        UUID playerId = player.getUniqueId();
        if (game.isSpectator(playerId)) {
            player.sendMessage(plugin.getLocaleManager().getMessage(player, "death.task-disabled"));
            return;
        }
        List<TaskManager.TaskData> tasks = plugin.getTaskTracker().getPlayerTasks(playerId);
        
        for (TaskManager.TaskData task : tasks) {
            if ("BREW".equals(task.getType())) {
                int current = plugin.getTaskTracker().getProgress(playerId, task.getId());
                int newProgress = Math.min(current + 1, task.getAmount());
                plugin.getTaskTracker().updateProgress(playerId, task.getId(), newProgress, task.getAmount());
                
                // ⚡ Task book'u güncelle
                plugin.getTaskTracker().updateTaskBook(player);
                
                if (newProgress >= task.getAmount()) {
                    checkTeamProgress(player);
                }
                
                if (current < task.getAmount()) break;
            }
        }
    }
    
    /**
     * Decides whether the acting player's team has met the per-era quota, reading stored progress
     * for every member rather than trusting the event that triggered it.
     */
    private void checkTeamProgress(Player player) {
        Game game = plugin.getGameManager().getCurrentGame();
        if (game == null) return;
        
        Team team = game.getPlayerTeam(player.getUniqueId());
        // Players with no team never trigger an era check, even when their own tasks are all done.
        if (team == null) return;
        
        plugin.getLogger().info("=== TAKIM İLERLEME KONTROLÜ ===");
        plugin.getLogger().info("Takım: " + team.getName());
        
        // Takımdaki tüm oyuncuların görevlerini kontrol et
        boolean allCompleted = true;
        
        // Quota comes from game.tasks-per-era and defaults to 5 when the key is absent.
        int requiredTasks = plugin.getConfig().getInt("game.tasks-per-era", 5);
        
        for (UUID playerId : team.getPlayers()) {
            // Eliminate edilmiş oyuncuları atla
            if (game.isSpectator(playerId)) {
                plugin.getLogger().info("  Oyuncu spectator, atlanıyor: " + playerId);
                continue;
            }
            
            Player p = Bukkit.getPlayer(playerId);
            // An offline member yields null here; the UUID string then stands in for the name in
            // the log only, and their tasks are still counted.
            String playerName = (p != null) ? p.getName() : playerId.toString();
            
            List<TaskManager.TaskData> tasks = plugin.getTaskTracker().getPlayerTasks(playerId);
            
            int completedCount = 0;
            for (TaskManager.TaskData task : tasks) {
                int progress = plugin.getTaskTracker().getProgress(playerId, task.getId());
                // Any task at or past its amount counts, whatever its type, so the quota is a
                // count and not a set of specific tasks.
                if (progress >= task.getAmount()) {
                    completedCount++;
                }
            }
            
            plugin.getLogger().info("  Oyuncu: " + playerName + " - " + completedCount + "/" + requiredTasks + " görev tamamlandı");
            
            // A player holding more tasks than the quota only needs the quota done: 5 of 6
            // finished passes when 5 are required.
            if (completedCount < requiredTasks) {
                allCompleted = false;
            }
        }
        
        plugin.getLogger().info("Tüm görevler tamamlandı mı? " + allCompleted);
        
        if (allCompleted) {
            plugin.getLogger().info("✓✓✓ ÇAĞ İLERLİYOR!");
            // The game manager makes the final decision on advancing; this method only reports
            // that every counted member reached the quota.
            plugin.getGameManager().checkEraAdvancement(team);
        }
    }
}
