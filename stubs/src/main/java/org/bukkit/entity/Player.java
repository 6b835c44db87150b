// Stand-in for the Paper API: a connected player. Every message is kept in order and printed as [name] text.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.projectiles.ProjectileSource;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer, ProjectileSource {
    private final List<String> receivedMessages = new ArrayList<>();
    private Locale locale = new Locale("tr", "TR");
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;

    /** An offline-mode player: the UUID follows from the name. */
    public Player(String name, Location location) {
        super(EntityType.PLAYER, location,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    @Override
    public void sendMessage(String message) {
        String plain = message.replaceAll("§.", "");
        receivedMessages.add(plain);
        System.out.println("[" + getName() + "] " + plain);
    }

    /** The messages received so far, colour codes dropped. */
    public List<String> getReceivedMessages() {
        return receivedMessages;
    }

    /** Holders of op have every permission; other players have none. */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public Locale locale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    @Override
    public Player getPlayer() {
        return Bukkit.getPlayer(getUniqueId());
    }
}
