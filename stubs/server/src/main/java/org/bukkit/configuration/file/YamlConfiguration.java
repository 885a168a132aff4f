// Stand-in for the Bukkit server API (not served): a YAML configuration on snakeyaml, keeping key order.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {

    /** The comment lines at the top of the loaded file, written back on save. */
    private List<String> header = new ArrayList<>();

    private Yaml yaml() {
        DumperOptions dumperOptions = new DumperOptions();
        // Indent is fixed at 2 here; Bukkit takes it from options().indent(), which defaults to 2.
        dumperOptions.setIndent(2);
        dumperOptions.setWidth(Integer.MAX_VALUE);
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setAllowUnicode(true);
        LoaderOptions loaderOptions = new LoaderOptions();
        loaderOptions.setMaxAliasesForCollections(Integer.MAX_VALUE);
        loaderOptions.setCodePointLimit(Integer.MAX_VALUE);
        Representer representer = new Representer(dumperOptions);
        representer.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(new SafeConstructor(loaderOptions), representer, dumperOptions, loaderOptions);
    }

    @Override
    public String saveToString() {
        Map<String, Object> values = toPlain(this);
        StringBuilder out = new StringBuilder();
        for (String line : header) out.append("# ").append(line).append('\n');
        if (!values.isEmpty()) out.append(yaml().dump(values));
        return out.toString();
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object input;
        try {
            input = yaml().load(contents);
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        } catch (ClassCastException e) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        map.clear();
        if (input == null) return;
        if (!(input instanceof Map)) throw new InvalidConfigurationException("Top level is not a Map.");
        List<String> header = new ArrayList<>();
        for (String line : contents.split("\n", -1)) {
            if (!line.startsWith("#")) break;
            header.add(line.substring(1).trim());
        }
        if (!header.isEmpty()) this.header = header;
        convertMapsToSections((Map<?, ?>) input, this);
    }

    private static void convertMapsToSections(Map<?, ?> input, ConfigurationSection section) {
        for (Map.Entry<?, ?> entry : input.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object value = fromPlain(entry.getValue());
            if (value instanceof Map) {
                convertMapsToSections((Map<?, ?>) value, section.createSection(key));
            } else {
                section.set(key, value);
            }
        }
    }

    /** Turns maps tagged with "==" back into objects, also inside lists. */
    private static Object fromPlain(Object value) {
        if (value instanceof Map) {
            Map<?, ?> raw = (Map<?, ?>) value;
            if (raw.containsKey(ConfigurationSerialization.SERIALIZED_TYPE_KEY)) {
                Map<String, Object> typed = new LinkedHashMap<>();
                for (Map.Entry<?, ?> e : raw.entrySet()) typed.put(String.valueOf(e.getKey()), fromPlain(e.getValue()));
                try {
                    ConfigurationSerializable object = ConfigurationSerialization.deserializeObject(typed);
                    if (object != null) return object;
                } catch (IllegalArgumentException ignored) {
                }
                return typed;
            }
            return value;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) list.add(fromPlain(o));
            return list;
        }
        return value;
    }

    /** Turns sections and serializable objects into plain maps and lists for dumping. */
    private static Map<String, Object> toPlain(ConfigurationSection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : section.getValues(false).entrySet()) {
            out.put(entry.getKey(), toPlainValue(entry.getValue()));
        }
        return out;
    }

    private static Object toPlainValue(Object value) {
        if (value instanceof ConfigurationSection) return toPlain((ConfigurationSection) value);
        if (value instanceof ConfigurationSerializable) {
            ConfigurationSerializable serializable = (ConfigurationSerializable) value;
            Map<String, Object> out = new LinkedHashMap<>();
            out.put(ConfigurationSerialization.SERIALIZED_TYPE_KEY, ConfigurationSerialization.getAlias(serializable.getClass()));
            for (Map.Entry<String, Object> e : serializable.serialize().entrySet()) out.put(e.getKey(), toPlainValue(e.getValue()));
            return out;
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) out.put(String.valueOf(e.getKey()), toPlainValue(e.getValue()));
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) value) out.add(toPlainValue(o));
            return out;
        }
        if (value instanceof Object[]) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Object[]) value) out.add(toPlainValue(o));
            return out;
        }
        return value;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
        } catch (IOException | InvalidConfigurationException ex) {
            log("Cannot load " + file, ex);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException ex) {
            log("Cannot load configuration from stream", ex);
        }
        return config;
    }

    private static void log(String message, Exception ex) {
        // Without a server the stack trace is printed here; in Bukkit, Bukkit.getLogger() needs a
        // server, so this path would fail there.
        if (Bukkit.getServer() != null) Bukkit.getLogger().log(Level.SEVERE, message, ex);
        else ex.printStackTrace();
    }
}
