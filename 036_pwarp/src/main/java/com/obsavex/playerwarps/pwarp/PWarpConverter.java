/*
 * Imports warps from plugins/PWarp/warps.json into this plugin once the API instance is ready.
 * onLoad reads the file's first line as a map whose "size" entry counts records keyed "0", "1" and
 * so on, and passes each record string to fromJson. fromJson first reads fields with their native
 * JSON types. If any step there throws, it parses the same record again by a second route that
 * also handles a missing or differently serialized icon. Both routes create a normal warp owned by
 * the recorded player, then set its description, visits, lock flag and icon in the creation
 * callback.
 */
package com.obsavex.playerwarps.pwarp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obsavex.playerwarps.api.PlayerWarpsAPI;
import com.obsavex.playerwarps.api.expansion.WConverter;
import com.obsavex.playerwarps.api.player.WPlayer;
import com.obsavex.playerwarps.api.warp.WLocation;
import com.obsavex.playerwarps.api.warp.WarpType;
import com.obsavex.playerwarps.utils.ItemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class PWarpConverter extends WConverter {

    @Override
    public boolean isEnabled() {
        return this.expansionConfig.getBoolean("converters.pwarp.enabled");
    }

    @Override
    public String getName() {
        return "PWarp Converter";
    }

    @Override
    public void onLoad() {
        PlayerWarpsAPI.getInstance(api -> {
            // The path is relative to the server's working directory. A missing file throws
            // FileNotFoundException, which is an IOException, so its stack trace is printed and
            // nothing is imported.
            try (FileInputStream fileIn = new FileInputStream("plugins"+ File.separator+"PWarp"+File.separator+"warps.json");
                 Scanner sc = new Scanner(fileIn)) {
                // Only the first line is read, so the whole store must sit on one line. An empty
                // file or an empty first line imports nothing.
                if (!sc.hasNextLine()) return;
                String json = sc.nextLine();
                if (json.isEmpty()) return;

                Gson gson = new Gson();
                Map<String, Object> map = gson.fromJson(json, Map.class);
                // Gson reads untyped JSON numbers as Double, so size is cast through double. For
                // example, 3.0 becomes 3, and records "0", "1" and "2" are converted.
                double sizeDouble = (double) map.get("size");
                int size = (int) sizeDouble;
                for (int i = 0; i < size; i++) {
                    // Each entry's value is itself a JSON string holding one warp record.
                    fromJson(api, (String) map.get(String.valueOf(i)));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    public void fromJson(PlayerWarpsAPI api, String properties) {
        Gson gson = new Gson();

        try {
            // The guiItem and location fields are stored as JSON strings, so each needs a second
            // parse into a map before Bukkit deserializes it.
            HashMap<String, Object> objectMap = (HashMap<String, Object>) gson.fromJson(properties, HashMap.class);
            String name = (String) objectMap.get("name");
            ItemStack guiItem = ItemStack.deserialize((Map<String, Object>) gson.fromJson((String) objectMap.get("guiItem"), Map.class));
            String owner = (String) objectMap.get("owner");
            ArrayList<String> lore = (ArrayList<String>) objectMap.get("lore");
            // Visits arrive as a Double and are truncated to int when applied.
            double visitors = (double) objectMap.get("visitors");

            // A record without isHidden gives an unlocked warp.
            boolean isHidden = false;
            if (objectMap.get("isHidden") != null) {
                isHidden = (boolean) objectMap.get("isHidden");
            }

            WPlayer warpPlayer = api.getWarpPlayer(UUID.fromString(owner));
            WLocation wLocation = api.createWarpLocation(Location.deserialize((Map<String, Object>) gson.fromJson((String) objectMap.get("location"), Map.class)));

            boolean finalIsHidden = isHidden;
            api.createPlayerWarp(name, wLocation, warpPlayer, WarpType.NORMAL, Bukkit.getConsoleSender(), playerWarp -> {
                // Each lore line has its & color codes translated, and the lines are joined with
                // newlines. Empty lore sets the description to null.
                playerWarp.setWarpDescription(lore.isEmpty() ? null : lore.stream().map(x -> ChatColor.translateAlternateColorCodes('&', x)).collect(Collectors.joining("\n")));
                playerWarp.getWarpVisit().setWarpVisits((int) visitors, 0);
                playerWarp.setWarpLocked(finalIsHidden);
                playerWarp.getWarpIcon().setWarpIcon(guiItem);
            });
        } catch (Exception ex) {
            // Fallback: every value is read as a string and parsed separately
            Map<String, String> map = gson.fromJson(properties, Map.class);
            String name = map.get("name");
            Type collectionType = new TypeToken<ArrayList<String>>(){}.getType();
            ItemStack guiItem;
            if (map.get("guiItem") != null) {
                try {
                    guiItem = ItemStack.deserialize((Map<String, Object>) gson.fromJson(map.get("guiItem"), Map.class));
                } catch (Exception e) {
                    // If guiItem does not parse as a map, it is read as a JSON string and handed
                    // to ItemUtils.deserialize.
                    guiItem = ItemUtils.deserialize(gson.fromJson(map.get("guiItem"), String.class));
                }
            } else {
                // A record with no guiItem gets a single conduit as its icon.
                guiItem = new ItemStack(Material.CONDUIT, 1);
            }

            // Player-head icons get their owner set from the separately stored skullOwner UUID.
            if (guiItem.getType().equals(Material.PLAYER_HEAD) && map.get("skullOwner") != null) {
                SkullMeta meta = (SkullMeta) guiItem.getItemMeta();
                meta.setOwningPlayer(Bukkit.getOfflinePlayer(UUID.fromString(map.get("skullOwner"))));
                guiItem.setItemMeta(meta);
            }

            String owner = map.get("owner");
            // The TypeToken keeps the element type, so lore is parsed as a list of strings.
            ArrayList<String> lore = gson.fromJson(map.get("lore"), collectionType);
            int visitors = Integer.parseInt(map.get("visitors"));

            boolean isHidden = false;
            if (map.get("isHidden") != null) {
                isHidden = Boolean.parseBoolean(map.get("isHidden"));
            }

            WPlayer warpPlayer = api.getWarpPlayer(UUID.fromString(owner));
            WLocation wLocation = api.createWarpLocation(Location.deserialize((Map<String, Object>) gson.fromJson(map.get("location"), Map.class)));

            boolean finalIsHidden = isHidden;
            // The lambda can only capture effectively final locals, and guiItem and isHidden are
            // reassigned above, so final copies are taken here.
            ItemStack finalGuiItem = guiItem;
            api.createPlayerWarp(name, wLocation, warpPlayer, WarpType.NORMAL, Bukkit.getConsoleSender(), playerWarp -> {
                playerWarp.setWarpDescription(lore.isEmpty() ? null : lore.stream().map(x -> ChatColor.translateAlternateColorCodes('&', x)).collect(Collectors.joining("\n")));
                playerWarp.getWarpVisit().setWarpVisits(visitors, 0);
                playerWarp.setWarpLocked(finalIsHidden);
                playerWarp.getWarpIcon().setWarpIcon(finalGuiItem);
            });

        }
    }

}
