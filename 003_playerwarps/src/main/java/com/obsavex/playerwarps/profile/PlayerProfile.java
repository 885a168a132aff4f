package com.obsavex.playerwarps.profile;

import com.obsavex.playerwarps.database.PlayerWarpsImpl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A player's chosen language, kept in the players table's language column and cached by UUID.
 * ConfigUtils.getLang picks lang/<language>.yml with it.
 */
public interface PlayerProfile {

    /**
     * Players without a chosen language have no entry.
     */
    Map<UUID, String> LANGUAGES = new ConcurrentHashMap<>();

    static String getStoredLanguage(UUID uuid) {
        return LANGUAGES.get(uuid);
    }

    default void loadLanguage(UUID uuid, ResultSet resultSet) throws SQLException {
        String language = resultSet.getString("language");
        if (language == null) LANGUAGES.remove(uuid);
        else LANGUAGES.put(uuid, language);
    }

    /**
     * A null language clears the choice, so the default language is used again.
     */
    default void saveLanguage(UUID uuid, String language) {
        if (language == null) LANGUAGES.remove(uuid);
        else LANGUAGES.put(uuid, language);
        try (PreparedStatement statement = PlayerWarpsImpl.getInstance().getConnection().prepareStatement("UPDATE playerwarps_players SET language = ? WHERE uuid = ?")) {
            statement.setString(1, language);
            statement.setString(2, uuid.toString());
            statement.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
