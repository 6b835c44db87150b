/*
 * Loads message files for each language and turns message keys into colored, localized strings for
 * players. Construction reads the default locale and the auto-detect flag from config, copies the
 * bundled language files into the data folder when they are missing, then loads every .lang file
 * found there. A lookup picks the player's locale, falls back to the default locale and then to
 * the key itself. It adds the prefix to most keys and fills {name} placeholders before converting
 * color codes. reload clears everything and repeats the whole load.
 */
package com.bellenix.timeshift.managers;

import com.bellenix.timeshift.TimeShift;
import com.bellenix.timeshift.models.Era;
import com.bellenix.timeshift.models.Team;
import com.bellenix.timeshift.utils.ColorUtil;
import com.bellenix.timeshift.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

public class LocaleManager {
    private final TimeShift plugin;
    /**
     * Keyed by file name without the .lang part, so en_US.lang is stored under en_US.
     */
    private final Map<String, Properties> locales;
    private String defaultLocale;
    private boolean autoDetect;

    public LocaleManager(TimeShift plugin) {
        this.plugin = plugin;
        this.locales = new HashMap<>();
        loadConfig();
        loadLocales();
    }

    private void loadConfig() {
        // Both values are read here at startup and again on every reload.
        defaultLocale = plugin.getConfig().getString("locale.default", "tr_TR");
        autoDetect = plugin.getConfig().getBoolean("locale.auto-detect", true);
    }

    private void loadLocales() {
        File localeFolder = new File(plugin.getDataFolder(), "locale");
        if (!localeFolder.exists()) {
            localeFolder.mkdirs();
        }

        // Varsayılan locale dosyalarını kaydet
        saveDefaultLocale("tr_TR.lang");
        saveDefaultLocale("en_US.lang");

        // Tüm locale dosyalarını yükle
        File[] files = localeFolder.listFiles((dir, name) -> name.endsWith(".lang"));
        // listFiles returns null when the folder can't be listed, and then no locale is loaded.
        if (files != null) {
            for (File file : files) {
                String localeName = file.getName().replace(".lang", "");
                Properties props = new Properties();

                // Files are read as UTF-8 so non-ASCII text survives; a file that fails to read is
                // logged and skipped, and the other files stay loaded.
                try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    props.load(reader);
                    locales.put(localeName, props);
                    Logger.localeLoaded(localeName);
                }
                catch (IOException e) {
                    Logger.localeLoadFailed(file.getName());
                    e.printStackTrace();
                }
            }
        }

        // A missing default locale is only logged; getMessage then returns the raw key for any
        // locale that is not loaded.
        if (!locales.containsKey(defaultLocale)) {
            Logger.localeDefaultNotFound(defaultLocale);
        }
    }

    private void saveDefaultLocale(String fileName) {
        File file = new File(plugin.getDataFolder(), "locale/" + fileName);
        if (!file.exists()) {
            // Passing false to saveResource keeps a file that already exists, so edited language
            // files are not overwritten.
            plugin.saveResource("locale/" + fileName, false);
        }
    }

    public String getMessage(Player player, String key, Object... replacements) {
        String locale = getPlayerLocale(player);
        return getMessage(locale, key, replacements);
    }

    public String getMessage(String locale, String key, Object... replacements) {
        Properties props = locales.get(locale);
        if (props == null) {
            // An unknown locale falls back to the default locale, and a key missing from the
            // chosen file comes back as the key itself.
            props = locales.get(defaultLocale);
        }

        if (props == null) {
            return key;
        }

        String message = props.getProperty(key, key);

        // prefix.* ve diğer özel anahtarlar hariç tüm mesajlara prefix ekle
        if (!key.startsWith("prefix") && !key.startsWith("team.") && !key.startsWith("era.") &&
            !key.startsWith("item.") && !key.startsWith("placeholder.")) {
            // Example: game.started gets the prefix, team.selected does not; a file with no prefix
            // property adds an empty string.
            String prefix = props.getProperty("prefix", "");
            message = prefix + message;
        }

        // Replacements are read as key/value pairs, so ("team", "Red") replaces every {team}; a
        // trailing key with no value is ignored.
        for (int i = 0; i < replacements.length; i += 2) {
            if (i + 1 < replacements.length) {
                String placeholder = "{" + replacements[i] + "}";
                String value = String.valueOf(replacements[i + 1]);
                message = message.replace(placeholder, value);
            }
        }

        // Color codes are converted last, so codes inside the prefix and the replacement values
        // are converted too.
        return ColorUtil.toLegacy(message);
    }

    public String getPlayerLocale(Player player) {
        if (!autoDetect) {
            return defaultLocale;
        }

        String clientLocale = player.locale().toString();

        if (locales.containsKey(clientLocale)) {
            return clientLocale;
        }

        // Örn: en_GB -> en
        String languageCode = clientLocale.split("_")[0];
        // A partial match returns the first loaded locale whose name starts with the language
        // code; when several match, HashMap iteration order decides which one wins.
        for (String locale : locales.keySet()) {
            if (locale.startsWith(languageCode)) {
                return locale;
            }
        }

        return defaultLocale;
    }

    public String getTeamName(Player player, String teamId) {
        return getMessage(player, "team." + teamId);
    }

    public String getEraName(Player player, String eraKey) {
        return getMessage(player, "era." + eraKey);
    }

    public String getTeamName(Player player, Team team) {
        String translated = getMessage(player, team.getLocaleKey());
        // The team color is put in front of the translated name and the whole string is converted
        // again.
        return ColorUtil.toLegacy(team.getColor() + translated);
    }

    public String getEraName(Player player, Era era) {
        return getMessage(player, era.getLocaleKey());
    }

    public String getTeamName(String locale, Team team) {
        String translated = getMessage(locale, team.getLocaleKey());
        return ColorUtil.toLegacy(team.getColor() + translated);
    }

    public String getEraName(String locale, Era era) {
        return getMessage(locale, era.getLocaleKey());
    }

    public void broadcast(String key, Object... replacements) {
        // Sends to every online player, unlike sendMessage, which sends only to the given ids.
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            String message = getMessage(player, key, replacements);
            player.sendMessage(message);
        }
    }

    public void sendMessage(Collection<UUID> playerIds, String key, Object... replacements) {
        for (UUID playerId : playerIds) {
            Player player = plugin.getServer().getPlayer(playerId);
            if (player != null) {
                String message = getMessage(player, key, replacements);
                player.sendMessage(message);
            }
        }
    }

    public void reload() {
        // Clearing first makes locales whose files were deleted disappear after a reload.
        locales.clear();
        loadConfig();
        loadLocales();
    }

    public Set<String> getAvailableLocales() {
        // The returned set is the map's live key view, so it reflects later reloads.
        return locales.keySet();
    }

    public String getDefaultLocale() {
        return defaultLocale;
    }
}
