/*
 * Handles lobby and in-game player events for TimeShift. Right-clicking a compass in the lobby
 * before the game starts opens a nine-slot team menu in which wool colours stand for team ids. A
 * click in a window whose title matches is turned back into a team id and passed to the game
 * manager. Joins can move players to the lobby world, quits remove them from the lobby, and deaths
 * either make players spectators (ACTIVE) or go to the game manager (FINAL_BATTLE). Damage between
 * players, including by projectile, is allowed or cancelled based on game state, config PvP flags
 * and team membership.
 */
package com.bellenix.timeshift.listeners;

import com.bellenix.timeshift.TimeShift;
import com.bellenix.timeshift.models.Game;
import com.bellenix.timeshift.models.Team;
import com.bellenix.timeshift.utils.ColorUtil;

import java.util.Arrays;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Handles player-related events.
 */
public class PlayerListener implements Listener {
    
    private final TimeShift plugin;
    
    public PlayerListener(TimeShift plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Opens the team menu only if every check passes: the held item is a compass, the action is a
     * right click on air or a block, a game exists with the player in its lobby, and the state is
     * WAITING or COUNTDOWN. In any other case the event is left untouched.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        
        if (item == null || item.getType() != Material.COMPASS) {
            return;
        }
        
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        
        Game game = plugin.getGameManager().getCurrentGame();
        if (game == null || !game.isInLobby(player.getUniqueId())) {
            return;
        }
        
        if (game.getState() != Game.GameState.WAITING && game.getState() != Game.GameState.COUNTDOWN) {
            return;
        }
        
        // Open team selector
        event.setCancelled(true);
        // The event was cancelled just above, so the compass's default right-click action does not
        // also run.
        openTeamSelector(player);
    }
    
    /**
     * Builds the menu fresh on each call, so the counts shown reflect the moment it is opened.
     */
    private void openTeamSelector(Player player) {
        Game game = plugin.getGameManager().getCurrentGame();
        if (game == null) return;
        
        String title = plugin.getLocaleManager().getMessage(player, "item.team-selector");
        // Nine slots, one team per slot starting at slot 0 in the game's team order. The title
        // comes from the locale key and must contain the text checked in onInventoryClick, or
        // clicks in this menu are not handled.
        Inventory inv = plugin.getServer().createInventory(null, 9, ColorUtil.toComponent(title));
        
        int slot = 0;
        for (Team team : game.getTeams()) {
            ItemStack item = new ItemStack(getTeamMaterial(team.getId()));
            ItemMeta meta = item.getItemMeta();
            
            // Set colored team name
            meta.displayName(team.getColoredNameComponent());
            
            // The lore shows the team's current player count with fixed Turkish text that is not
            // localized.
            meta.lore(Arrays.asList(
                ColorUtil.toComponent("&7Oyuncu Sayısı: &f" + team.getPlayerCount()),
                ColorUtil.toComponent(""),
                ColorUtil.toComponent("&eTıkla ve katıl!")
            ));
            
            item.setItemMeta(meta);
            inv.setItem(slot++, item);
        }
        
        player.openInventory(inv);
    }
    
    private Material getTeamMaterial(String teamId) {
        // Ids are lowercased first, so "Red" and "red" both give red wool; any id other than these
        // four gives white wool.
        return switch (teamId.toLowerCase()) {
            case "red" -> Material.RED_WOOL;
            case "blue" -> Material.BLUE_WOOL;
            case "green" -> Material.GREEN_WOOL;
            case "yellow" -> Material.YELLOW_WOOL;
            default -> Material.WHITE_WOOL;
        };
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        
        // Menus are recognized only by their plain-text title; the serializer strips colour
        // formatting before the comparison.
        String title = PlainTextComponentSerializer.plainText().serialize(event.getView().title());
        
        // Check for team selector using plain text (with and without Turkish characters)
        if (title.contains("Takım Seç") || title.contains("Takim Sec")) {
            // Cancelled before any other check, so items cannot be moved even on empty slots or
            // when no game exists.
            event.setCancelled(true);
            
            ItemStack clicked = event.getCurrentItem();
            if (clicked == null || clicked.getType() == Material.AIR) {
                return;
            }
            
            Game game = plugin.getGameManager().getCurrentGame();
            if (game == null) return;
            
            // White wool and any other material map to null and are ignored, so a team shown with
            // the default material cannot be chosen here. A red wool click passes "red" to
            // selectTeam and closes the menu.
            String teamId = getTeamIdFromMaterial(clicked.getType());
            
            if (teamId != null) {
                plugin.getGameManager().selectTeam(player, teamId);
                player.closeInventory();
            }
        }
        // Game status menu - cancel all clicks
        else if (title.contains("TimeShift") && title.contains("Oyun Durumu")) {
            event.setCancelled(true);
        }
    }
    
    private String getTeamIdFromMaterial(Material material) {
        // Reverse of getTeamMaterial, covering only the four coloured wools.
        return switch (material) {
            case RED_WOOL -> "red";
            case BLUE_WOOL -> "blue";
            case GREEN_WOOL -> "green";
            case YELLOW_WOOL -> "yellow";
            default -> null;
        };
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        
        // Teleport to lobby if configured
        boolean autoTeleport = plugin.getConfig().getBoolean("game.auto-teleport-to-lobby", true);
        
        // Players already in the lobby world get neither the teleport nor the welcome message.
        if (autoTeleport && !plugin.getWorldManager().isInLobbyWorld(player)) {
            plugin.getWorldManager().teleportToLobby(player);
            
            // Send welcome message
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // Scheduled 20 ticks (one second at the normal tick rate) after the teleport.
                player.sendMessage(plugin.getLocaleManager().getMessage(player, "lobby.welcome"));
            }, 20L);
        }
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Runs on every quit, whether or not the player had joined the lobby.
        Player player = event.getPlayer();
        
        // Remove from lobby
        plugin.getGameManager().leaveLobby(player);
    }
    
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getPlayer();
        Game game = plugin.getGameManager().getCurrentGame();
        
        if (game == null) {
            return;
        }
        
        // Handle death during active game
        if (game.getState() == Game.GameState.ACTIVE) {
            // Add to spectators
            game.addSpectator(player.getUniqueId());
            
            // Switch to spectator mode one tick later
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // The spectator entry added above takes effect at once, so spectator checks and
                // the death placeholders count the player before the game mode changes.
                player.setGameMode(GameMode.SPECTATOR);
                player.sendMessage(plugin.getLocaleManager().getMessage(player, "death.spectator"));
                player.sendMessage(plugin.getLocaleManager().getMessage(player, "death.task-disabled"));
            }, 1L);
        }
        // Final battle deaths are handled by the game manager
        else if (game.getState() == Game.GameState.FINAL_BATTLE) {
            // In states other than ACTIVE and FINAL_BATTLE, deaths are ignored here.
            plugin.getGameManager().handlePlayerDeath(player);
        }
    }
    
    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Only player victims are considered. The attacker is either the damaging player or the
        // player who shot the projectile; damage from any other source passes through unchanged.
        if (!(event.getEntity() instanceof Player victim)) {
            return;
        }
        
        Player attacker = null;
        if (event.getDamager() instanceof Player damager) {
            attacker = damager;
        } else if (event.getDamager() instanceof Projectile projectile) {
            if (projectile.getShooter() instanceof Player shooter) {
                attacker = shooter;
            }
        }
        
        if (attacker == null) {
            return;
        }
        
        Game game = plugin.getGameManager().getCurrentGame();
        if (game == null) {
            return;
        }
        
        // Handle PVP based on game state and configuration
        if (game.getState() == Game.GameState.ACTIVE) {
            // During normal gameplay, check if PVP is enabled in config
            boolean pvpEnabled = plugin.getConfig().getBoolean("game.pvp.enabled-in-tasks", false);
            if (!pvpEnabled) {
                event.setCancelled(true);
                // The attacker is told every time a hit is blocked in this phase.
                attacker.sendMessage(plugin.getLocaleManager().getMessage(attacker, "pvp.disabled-in-tasks"));
            }
        } else if (game.getState() == Game.GameState.FINAL_BATTLE) {
            // During final battle, check if PVP is enabled in config
            boolean pvpEnabled = plugin.getConfig().getBoolean("game.pvp.enabled-in-final", true);
            if (!pvpEnabled) {
                event.setCancelled(true);
                // The return skips the friendly-fire check, and no message is sent for this case.
                return;
            }
            
            // Check friendly fire
            Team attackerTeam = game.getPlayerTeam(attacker.getUniqueId());
            Team victimTeam = game.getPlayerTeam(victim.getUniqueId());
            
            // Players with no team are never blocked by this check, but teammates are: red hitting
            // red is cancelled, while red hitting blue goes through.
            if (attackerTeam != null && attackerTeam.equals(victimTeam)) {
                event.setCancelled(true);
                attacker.sendMessage(plugin.getLocaleManager().getMessage(attacker, "pvp.friendly-fire"));
            }
        } else {
            // No PVP in any other game state
            event.setCancelled(true);
        }
    }
}
