/*
 * Builds the webhook message for one warp event from the config section
 * "expansions.warpdiscord.<embedName>". getEmbed may add a thumbnail from the icon of a warp
 * category, fills the embed parts and fields, then hands off to createBuilder, which adds content,
 * username and avatar. Every configured text passes through processString, which fills
 * placeholders, runs the warp icon's replaceLore and strips colour codes. getImageLink turns an
 * item into an image link: a matching custom thumbnail comes first, then potion, arrow, head and
 * plain-item images.
 */
package com.obsavex.playerwarps.discord.embed;

import club.minnced.discord.webhook.send.WebhookEmbed;
import club.minnced.discord.webhook.send.WebhookEmbedBuilder;
import club.minnced.discord.webhook.send.WebhookMessageBuilder;

import com.obsavex.playerwarps.api.PlayerWarpsAPI;
import com.obsavex.playerwarps.api.warp.Warp;
import com.obsavex.playerwarps.discord.utils.PotionUtils;
import com.obsavex.playerwarps.discord.utils.SkullUtils;
import com.obsavex.playerwarps.discord.utils.StringUtils;

import java.awt.Color;
import java.time.Instant;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionType;
import org.json.JSONObject;

public class DiscordEmbed {

    private final String path;

    public DiscordEmbed(String embedName) {
        // For example, "embeds.tp" becomes "expansions.warpdiscord.embeds.tp".
        this.path = "expansions.warpdiscord." + embedName;
    }

    public WebhookMessageBuilder getEmbed(EmbedData embedData) {
        WebhookEmbedBuilder eb = new WebhookEmbedBuilder();
        ConfigurationSection thumbnail = embedData.getExpansion().expansionConfig.getConfigurationSection("expansions.warpdiscord.webhook.thumbnail");
        if (thumbnail != null && thumbnail.getBoolean("enabled")) {
            // The icon comes from the warp's first category, or from the API's first category when
            // the warp has none; a null link leaves the thumbnail unset.
            eb.setThumbnailUrl(this.getImageLink(
                    (embedData.getWarp().getWarpCategory().isEmpty() ?
                            embedData.getExpansion().api.getWarpCategories().get(0) :
                            embedData.getWarp().getWarpCategory().get(0)).getIcon(), thumbnail));
        }
        ConfigurationSection mainConfig = embedData.getExpansion().expansionConfig.getConfigurationSection(this.path);
        // With no section for this embed, the message carries only the thumbnail embed, or no
        // embed at all when none was set.
        if (mainConfig == null) return this.createBuilder(eb.isEmpty() ? null : eb.build(), embedData);
        String author = mainConfig.getString("author");
        String authorImage = mainConfig.getString("author-image");
        String authorurl = mainConfig.getString("author-url");
        String title = mainConfig.getString("title");
        String titleUrl = mainConfig.getString("title-url");
        String footer = mainConfig.getString("footer");
        String footerIcon = mainConfig.getString("footer-image");
        String description = mainConfig.getString("description");
        String image = mainConfig.getString("image");
        String color = mainConfig.getString("color");
        boolean timestamp = mainConfig.getBoolean("timestamp");

        // The author image and URL go through processString with empty=true, so blank values
        // become null rather than text.
        eb.setAuthor(author != null && !author.isEmpty() ? new WebhookEmbed.EmbedAuthor(
                this.processString(author, embedData, true),
                this.processString(authorImage, embedData, true),
                this.processString(authorurl, embedData, true)) : null
        );
        // Color.decode takes forms like "#FF8800" or "0xFF8800" and throws NumberFormatException
        // on anything else, which stops the build.
        eb.setColor(color != null ? Color.decode(color).getRGB() : null);
        // The title URL and the footer icon are passed as written, without placeholder
        // replacement.
        eb.setTitle(title != null && !title.isEmpty() ? new WebhookEmbed.EmbedTitle(
                this.processString(title, embedData, true),
                titleUrl
        ) : null);
        eb.setFooter(footer != null && !footer.isEmpty() ? new WebhookEmbed.EmbedFooter(
                this.processString(footer, embedData, true),
                footerIcon
        ) : null);
        eb.setDescription(this.processString(description, embedData, true));
        eb.setImageUrl(this.processString(image, embedData, true));
        eb.setTimestamp(timestamp ? Instant.now() : null);

        ConfigurationSection fields = mainConfig.getConfigurationSection("fields");
        if (fields == null) return this.createBuilder(eb.build(), embedData);
        Set<String> fieldKeys = fields.getKeys(false);
        // Each child key of "fields" is one embed field, added in the order getKeys returns.
        for (String fieldKey : fieldKeys) {
            ConfigurationSection field = fields.getConfigurationSection(fieldKey);
            Map<String, Object> fieldValues = field.getValues(false);
            String name = (String) fieldValues.get("name");
            String value = (String) fieldValues.get("value");
            Boolean inline = (Boolean) fieldValues.get("inline");
            // A missing "inline" counts as false; name and value use empty=false, so blank ones
            // become an invisible mark and are never null.
            eb.addField(new WebhookEmbed.EmbedField(inline != null && inline,
                    this.processString(name, embedData, false),
                    this.processString(value, embedData, false)));
        }

        return this.createBuilder(eb.build(), embedData);
    }

    private WebhookMessageBuilder createBuilder(WebhookEmbed embed, EmbedData embedData) {
        WebhookMessageBuilder builder = new WebhookMessageBuilder();
        // A blank or missing content, username or avatar becomes null.
        builder.setContent(this.processString(embedData.getExpansion().expansionConfig.getString("expansions.warpdiscord.webhook.content"), embedData, true));
        builder.setUsername(this.processString(embedData.getExpansion().expansionConfig.getString("expansions.warpdiscord.webhook.username"), embedData, true));
        builder.setAvatarUrl(this.processString(embedData.getExpansion().expansionConfig.getString("expansions.warpdiscord.webhook.avatar"), embedData, true));
        if (embed != null) builder.addEmbeds(embed);
        return builder;
    }

    public String processString(String string, EmbedData embedData, boolean empty) {
        // The empty flag picks the result for blank input: true gives null, so the part is left
        // out, and false gives a left-to-right mark, so the text is non-blank.
        if (string == null || string.trim().isEmpty()) return empty ? null : "\u200e";
        Warp playerWarp = embedData.getWarp();
        Player teleporter = embedData.getTeleporter();
        String teleporterName = teleporter != null ? teleporter.getName() : "N/A";
        // [uuid] and [name] use the teleporter when present, else the warp owner, else the console
        // identity from the API.
        String uuid = teleporter != null ? teleporter.getUniqueId().toString() : playerWarp.getWarpPlayer() == null ?
                PlayerWarpsAPI.getInstance().getConsoleUUID().toString() : playerWarp.getWarpPlayer().getUUID().toString();
        String name = teleporter != null ? teleporter.getName() : playerWarp.getWarpPlayer() == null ?
                PlayerWarpsAPI.getInstance().getConsoleName() : playerWarp.getWarpPlayer().getName();
        // Placeholders are replaced before replaceLore runs. [date] and [rent_due] become Discord
        // relative-time markup in seconds, so 90500 ms gives <t:90:R> after integer division. The
        // lines returned are joined with no separator and stripped of colour codes.
        return ChatColor.stripColor(String.join("",
                playerWarp.getWarpIcon().replaceLore(Collections.singletonList(
                        string.replace("[teleporter]", teleporterName)
                                .replace("[uuid]", uuid)
                                .replace("[name]", name)
                                .replace("[date]", "<t:" + (playerWarp.getWarpDate() / 1000L) + ":R>")
                                .replace("[rent_due]", "<t:" + (playerWarp.getWarpRent().getWarpNewRent() / 1000L) + ":R>"))
                , null)));
    }

    public String getImageLink(ItemStack itemStack, ConfigurationSection thumbnail) {
        ItemMeta itemMeta = itemStack.getItemMeta();
        // Items without meta get no image.
        if (itemMeta == null) return null;
        String customImages = null;
        ConfigurationSection customThumbnails = thumbnail.getConfigurationSection("custom-thumbnails");
        // Keys are "#"-separated conditions such as item=TYPE, model=ID, name=TEXT or lore=LINE=TEXT
        for (String key : customThumbnails == null ? Collections.<String>emptyList() : customThumbnails.getKeys(false)) {
            // A key is "#"-separated conditions, each split on "=". In a multi-condition key, a
            // mismatched item condition drops the key and a matched one moves on to the next
            // condition. A matching model, name or lore condition selects the key at once. So
            // "item=DIAMOND#name=Gem" matches a diamond named "gem" but not a stone with that
            // name.
            String[] itemSplit = key.split("#");
            f: for (String itemPart : itemSplit) {
                try {
                    String[] args = itemPart.split("=");
                    // A lone item condition selects the key only when the type matches.
                    switch (args[0].toLowerCase()) {
                        case "item": {
                            if (itemStack.getType().name().equalsIgnoreCase(args[1])
                                    && itemSplit.length == 1) {
                                customImages = customThumbnails.getString(key);
                                break f;
                            } else if (!itemStack.getType().name().equalsIgnoreCase(args[1])
                                    && itemSplit.length > 1) {
                                break f;
                            }
                            break;
                        }
                        case "model": {
                            if (itemMeta.hasCustomModelData() && String.valueOf(itemMeta.getCustomModelData()).equals(args[1])) {
                                customImages = customThumbnails.getString(key);
                                break f;
                            }
                            break;
                        }
                        case "name": {
                            if (itemMeta.hasDisplayName() && ChatColor.stripColor(itemMeta.getDisplayName()).equalsIgnoreCase(args[1])) {
                                customImages = customThumbnails.getString(key);
                                break f;
                            }
                            break;
                        }
                        case "lore": {
                            // The line number is zero-based; a bad number, missing part or
                            // out-of-range line throws, is ignored, and skips only this condition.
                            int lineNumber = Integer.parseInt(args[1]);
                            if (itemMeta.hasLore() && ChatColor.stripColor(itemMeta.getLore().get(lineNumber)).equalsIgnoreCase(args[2])) {
                                customImages = customThumbnails.getString(key);
                                break f;
                            }
                            break;
                        }
                    }
                } catch (Throwable ignored) { }
            }

        }
        // The outer loop does not stop at a match, so the last matching key wins.
        if (customImages != null) return customImages;
        // Counts above 1000 use font size 20 so longer numbers fit; all others use 30.
        int fontSize = itemStack.getAmount() > 1000 ? 20 : 30;
        if (PotionUtils.isPotion(itemStack)) {
            PotionMeta meta = (PotionMeta) itemMeta;
            PotionType potionType = meta.getBasePotionData().getType();
            // getMaterial returns null on servers without TIPPED_ARROW, and then every potion
            // takes this branch. Plain potions are tinted with StringUtils.colorToHex, get a blank
            // text overlay and use an image named after the material.
            if (itemStack.getType() != Material.getMaterial("TIPPED_ARROW")) {
                return "https://res.cloudinary.com/example-cloud/image/upload/" +
                        "c_scale,q_100,w_64/" +
                        "c_mfit,e_tint:100:"
                        + StringUtils.colorToHex(meta, potionType) + ",l_potion_overlay,w_64/" +
                        "l_text:font.ttf_15:%20,y_0.3,x_0.25,co_white/" +
                        "v1630686090/" + itemStack.getType() + ".png";
            } else {
                // Tipped arrows get their head tinted, and stacks of two or more show the amount.
                if (itemStack.getAmount() >= 2) {
                    return "https://res.cloudinary.com/example-cloud/image/upload/" +
                            "c_scale,q_100,w_64/" +
                            "c_mfit,e_tint:100:" + StringUtils.colorToHex(meta, potionType)
                            + ",l_tipped_arrow_head,w_64/" +
                            "l_text:font.ttf_" + fontSize + ":" + itemStack.getAmount() + ",y_0.3,x_0.25" +
                            ",co_white/v1630686090/tipped_arrow_base.png";
                } else {
                    return "https://res.cloudinary.com/example-cloud/image/upload/" +
                            "c_scale,q_100,w_64/" +
                            "c_mfit,e_tint:100:" + StringUtils.colorToHex(meta, potionType)
                            + ",l_tipped_arrow_head,w_64/" +
                            "l_text:font.ttf_" + fontSize + ":%20,y_0.3,x_0.25,co_white/" +
                            "v1630686090/tipped_arrow_base.png";
                }
            }
        } else if (itemMeta instanceof SkullMeta) {
            SkullMeta head = (SkullMeta) itemMeta;
            // The base64 texture is JSON whose textures.SKIN.url, stripped of the texture host
            // prefix, leaves the path used in the head-image link at size 100.
            String base64Texture = SkullUtils.getBase64Texture(head);
            if (base64Texture == null) return null;
            byte[] bytes = Base64.getDecoder().decode(base64Texture);
            String decoded = new String(bytes);
            JSONObject json = new JSONObject(decoded);
            JSONObject textures = json.getJSONObject("textures");
            JSONObject skin = textures.getJSONObject("SKIN");
            return "https://www.mc-heads.net/head" + skin.getString("url").replace("https://textures.minecraft.net/texture/", "/") + "/100/.png";
        } else if (itemStack.getAmount() >= 2) {
            return "https://ik.imagekit.io/example-cloud/tr:w-64,h-auto,l-text,i-" + itemStack.getAmount() + ",otf-font.ttf,co-FFFFFF,lfo-bottom_right,fs-" + fontSize + ",l-end/" + itemStack.getType().toString().toLowerCase() + ".png";
        }
        return "https://ik.imagekit.io/example-cloud/tr:w-64,h-auto,l-text,i-1,otf-font.ttf,co-FFFFFF,lfo-bottom_right,fs-" + fontSize + ",l-end/" + itemStack.getType().toString().toLowerCase() + ".png";
    }

}
