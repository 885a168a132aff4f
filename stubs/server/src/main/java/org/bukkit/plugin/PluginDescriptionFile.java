// Stand-in for the Bukkit server API (not served): the contents of a plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class PluginDescriptionFile {

    private String name;
    private String main;
    private String version;
    private String description;
    private String website;
    private String prefix;
    private String apiVersion;
    private List<String> authors = new ArrayList<>();
    private List<String> depend = new ArrayList<>();
    private List<String> softDepend = new ArrayList<>();
    private List<String> provides = new ArrayList<>();
    private List<String> loadBefore = new ArrayList<>();
    private Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private List<Permission> permissions = new ArrayList<>();

    public PluginDescriptionFile(InputStream stream) throws InvalidDescriptionException {
        loadMap(new Yaml(new SafeConstructor(new LoaderOptions())).load(stream));
    }

    public PluginDescriptionFile(Reader reader) throws InvalidDescriptionException {
        loadMap(new Yaml(new SafeConstructor(new LoaderOptions())).load(reader));
    }

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName.replace(' ', '_');
        this.version = pluginVersion;
        this.main = mainClass;
    }

    @SuppressWarnings("unchecked")
    private void loadMap(Object loaded) throws InvalidDescriptionException {
        if (!(loaded instanceof Map)) throw new InvalidDescriptionException("plugin.yml is not a map");
        Map<?, ?> map = (Map<?, ?>) loaded;
        if (map.get("name") == null) throw new InvalidDescriptionException("name is not defined");
        if (map.get("main") == null) throw new InvalidDescriptionException("main is not defined");
        if (map.get("version") == null) throw new InvalidDescriptionException("version is not defined");
        // Bukkit also rejects a name with characters other than letters, digits, space,
        // underscore, dot and hyphen, and a main class under org.bukkit; this stub checks neither.
        name = map.get("name").toString().replace(' ', '_');
        main = map.get("main").toString();
        version = map.get("version").toString();
        description = string(map.get("description"));
        website = string(map.get("website"));
        prefix = string(map.get("prefix"));
        apiVersion = string(map.get("api-version"));
        if (map.get("author") != null) authors.add(map.get("author").toString());
        authors.addAll(list(map.get("authors")));
        depend = list(map.get("depend"));
        softDepend = list(map.get("softdepend"));
        provides = list(map.get("provides"));
        loadBefore = list(map.get("loadbefore"));
        if (map.get("commands") instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) map.get("commands")).entrySet()) {
                Map<String, Object> values = new LinkedHashMap<>();
                if (e.getValue() instanceof Map) {
                    for (Map.Entry<?, ?> v : ((Map<?, ?>) e.getValue()).entrySet()) values.put(v.getKey().toString(), v.getValue());
                }
                commands.put(e.getKey().toString(), values);
            }
        }
        if (map.get("permissions") instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) map.get("permissions")).entrySet()) {
                PermissionDefault def = null;
                Map<String, Boolean> children = new LinkedHashMap<>();
                String description = null;
                if (e.getValue() instanceof Map) {
                    Map<?, ?> values = (Map<?, ?>) e.getValue();
                    // Bukkit rejects an unknown default and fills a missing one from the file's
                    // default-permission key; this stub leaves both null.
                    if (values.get("default") != null) def = PermissionDefault.getByName(values.get("default").toString());
                    if (values.get("description") != null) description = values.get("description").toString();
                    if (values.get("children") instanceof Map) {
                        for (Map.Entry<?, ?> c : ((Map<?, ?>) values.get("children")).entrySet()) {
                            // Bukkit rejects a child whose value is not a boolean; this stub turns
                            // it into false.
                            children.put(c.getKey().toString(), Boolean.TRUE.equals(c.getValue()));
                        }
                    } else if (values.get("children") instanceof Iterable) {
                        for (Object c : (Iterable<?>) values.get("children")) children.put(c.toString(), true);
                    }
                }
                permissions.add(new Permission(e.getKey().toString(), description, def, children));
            }
        }
    }

    private static String string(Object o) {
        return o == null ? null : o.toString();
    }

    /**
     * Bukkit replaces spaces with underscores in each dependency name and rejects a value that is
     * not a list; this stub keeps names as written and treats a single value as a one-entry list.
     */
    private static List<String> list(Object o) {
        List<String> result = new ArrayList<>();
        if (o instanceof Iterable) {
            for (Object e : (Iterable<?>) o) result.add(e.toString());
        } else if (o != null) {
            result.add(o.toString());
        }
        return result;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public String getPrefix() {
        return prefix;
    }

    public List<String> getDepend() {
        return Collections.unmodifiableList(depend);
    }

    public List<String> getProvides() {
        return Collections.unmodifiableList(provides);
    }

    public List<String> getSoftDepend() {
        return Collections.unmodifiableList(softDepend);
    }

    public List<String> getLoadBefore() {
        return Collections.unmodifiableList(loadBefore);
    }

    public Map<String, Map<String, Object>> getCommands() {
        return Collections.unmodifiableMap(commands);
    }

    public List<Permission> getPermissions() {
        return Collections.unmodifiableList(permissions);
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
