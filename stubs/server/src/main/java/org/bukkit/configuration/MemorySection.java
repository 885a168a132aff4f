// Stand-in for the Bukkit server API (not served): a configuration section kept in an ordered map.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;

public class MemorySection implements ConfigurationSection {

    /**
     * The separator is fixed here; Bukkit reads it from the root's options().pathSeparator().
     */
    private static final char SEPARATOR = '.';

    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final ConfigurationSection parent;
    private final String path;
    private final String fullPath;

    protected MemorySection() {
        if (!(this instanceof Configuration)) throw new IllegalStateException("Cannot construct a root MemorySection when not a Configuration");
        this.path = "";
        this.fullPath = "";
        this.parent = null;
        this.root = (Configuration) this;
    }

    protected MemorySection(ConfigurationSection parent, String path) {
        this.path = path;
        this.parent = parent;
        this.root = parent.getRoot();
        this.fullPath = createPath(parent, path);
    }

    /**
     * Keys from the defaults are never added in this stub; Bukkit adds them when the root's
     * copyDefaults option is on. getValues behaves the same way.
     */
    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> result = new LinkedHashSet<>();
        mapChildrenKeys(result, this, deep);
        return result;
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> result = new LinkedHashMap<>();
        mapChildrenValues(result, this, deep);
        return result;
    }

    @Override
    public boolean contains(String path) {
        return contains(path, false);
    }

    @Override
    public boolean contains(String path, boolean ignoreDefault) {
        return (ignoreDefault ? get(path, null) : get(path)) != null;
    }

    @Override
    public String getCurrentPath() {
        return fullPath;
    }

    @Override
    public String getName() {
        return path;
    }

    @Override
    public Configuration getRoot() {
        return root;
    }

    @Override
    public ConfigurationSection getParent() {
        return parent;
    }

    /**
     * An empty path is not rejected here and stores the value under the empty key, where Bukkit
     * throws IllegalArgumentException. A Map value also becomes a new section here, while Bukkit's
     * set stores the Map as given.
     */
    @Override
    public void set(String path, Object value) {
        int i1 = -1;
        int i2;
        ConfigurationSection section = this;
        while ((i1 = path.indexOf(SEPARATOR, i2 = i1 + 1)) != -1) {
            String node = path.substring(i2, i1);
            ConfigurationSection subSection = section.getConfigurationSection(node);
            if (subSection == null) {
                if (value == null) return;
                section = section.createSection(node);
            } else {
                section = subSection;
            }
        }
        String key = path.substring(i2);
        if (section == this) {
            if (value == null) {
                map.remove(key);
            } else if (value instanceof Map) {
                createSection(key, (Map<?, ?>) value);
            } else {
                map.put(key, value);
            }
        } else {
            section.set(key, value);
        }
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        if (path.length() == 0) return this;
        int i1 = -1;
        int i2;
        ConfigurationSection section = this;
        while ((i1 = path.indexOf(SEPARATOR, i2 = i1 + 1)) != -1) {
            String currentPath = path.substring(i2, i1);
            if (!section.contains(currentPath, true)) return def;
            section = section.getConfigurationSection(currentPath);
            if (section == null) return def;
        }
        String key = path.substring(i2);
        if (section == this) {
            Object result = map.get(key);
            return result == null ? def : result;
        }
        return section.get(key, def);
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int i1 = -1;
        int i2;
        ConfigurationSection section = this;
        while ((i1 = path.indexOf(SEPARATOR, i2 = i1 + 1)) != -1) {
            String node = path.substring(i2, i1);
            ConfigurationSection subSection = section.getConfigurationSection(node);
            section = subSection == null ? section.createSection(node) : subSection;
        }
        String key = path.substring(i2);
        if (section == this) {
            ConfigurationSection result = new MemorySection(this, key);
            map.put(key, result);
            return result;
        }
        return section.createSection(key);
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> map) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry.getValue() instanceof Map) {
                section.createSection(entry.getKey().toString(), (Map<?, ?>) entry.getValue());
            } else {
                section.set(entry.getKey().toString(), entry.getValue());
            }
        }
        return section;
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    @Override
    public String getString(String path, String def) {
        Object val = get(path, def);
        return val != null && !(val instanceof ConfigurationSection) ? val.toString() : def;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, defaultNumber(path).intValue());
    }

    @Override
    public int getInt(String path, int def) {
        return getObject(path, Number.class, def).intValue();
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, Boolean.TRUE.equals(getDefault(path)));
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return getObject(path, Boolean.class, def);
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, defaultNumber(path).doubleValue());
    }

    @Override
    public double getDouble(String path, double def) {
        return getObject(path, Number.class, def).doubleValue();
    }

    @Override
    public long getLong(String path, long def) {
        return getObject(path, Number.class, def).longValue();
    }

    @Override
    public List<?> getList(String path) {
        return getObject(path, List.class);
    }

    @Override
    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        for (Object object : listOrEmpty(path)) {
            if (object instanceof String || object instanceof Number || object instanceof Boolean || object instanceof Character) {
                result.add(String.valueOf(object));
            }
        }
        return result;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        for (Object object : listOrEmpty(path)) {
            if (object instanceof Number) {
                result.add(((Number) object).intValue());
            } else if (object instanceof String) {
                try {
                    result.add(Integer.valueOf(((String) object).trim()));
                } catch (NumberFormatException ignored) {
                }
            } else if (object instanceof Character) {
                result.add((int) (Character) object);
            }
        }
        return result;
    }

    private List<?> listOrEmpty(String path) {
        List<?> list = getList(path);
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    public <T> T getObject(String path, Class<T> clazz) {
        Object def = getDefault(path);
        return getObject(path, clazz, clazz.isInstance(def) ? clazz.cast(def) : null);
    }

    @Override
    public <T> T getObject(String path, Class<T> clazz, T def) {
        Object val = get(path, def);
        return clazz.isInstance(val) ? clazz.cast(val) : def;
    }

    @Override
    public Location getLocation(String path) {
        return getObject(path, Location.class);
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object val = get(path, null);
        if (val != null) return val instanceof ConfigurationSection ? (ConfigurationSection) val : null;
        val = get(path, getDefault(path));
        return val instanceof ConfigurationSection ? createSection(path) : null;
    }

    private Number defaultNumber(String path) {
        Object def = getDefault(path);
        return def instanceof Number ? (Number) def : 0;
    }

    protected Object getDefault(String path) {
        Configuration defaults = root == null ? null : root.getDefaults();
        return defaults == null ? null : defaults.get(createPath(this, path));
    }

    private void mapChildrenKeys(Set<String> output, MemorySection section, boolean deep) {
        for (Map.Entry<String, Object> entry : section.map.entrySet()) {
            output.add(createPath(section, entry.getKey(), this));
            if (deep && entry.getValue() instanceof MemorySection) mapChildrenKeys(output, (MemorySection) entry.getValue(), deep);
        }
    }

    private void mapChildrenValues(Map<String, Object> output, MemorySection section, boolean deep) {
        for (Map.Entry<String, Object> entry : section.map.entrySet()) {
            output.put(createPath(section, entry.getKey(), this), entry.getValue());
            if (deep && entry.getValue() instanceof MemorySection) mapChildrenValues(output, (MemorySection) entry.getValue(), deep);
        }
    }

    /**
     * A null section yields the bare key here; Bukkit rejects a null section and throws if the
     * section has no root.
     */
    public static String createPath(ConfigurationSection section, String key) {
        return createPath(section, key, section == null ? null : section.getRoot());
    }

    public static String createPath(ConfigurationSection section, String key, ConfigurationSection relativeTo) {
        StringBuilder builder = new StringBuilder();
        for (ConfigurationSection parent = section; parent != null && parent != relativeTo; parent = parent.getParent()) {
            if (builder.length() > 0) builder.insert(0, SEPARATOR);
            builder.insert(0, parent.getName());
        }
        if (key != null && key.length() > 0) {
            if (builder.length() > 0) builder.append(SEPARATOR);
            builder.append(key);
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        Configuration root = getRoot();
        return getClass().getSimpleName() + "[path='" + getCurrentPath() + "', root='"
                + (root == null ? null : root.getClass().getSimpleName()) + "']";
    }
}
