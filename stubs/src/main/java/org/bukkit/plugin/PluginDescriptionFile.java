// Stand-in for the Bukkit API (org.bukkit.plugin.PluginDescriptionFile): what plugin.yml declares.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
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
    private final String name;
    private final String main;
    private final String version;
    private final String website;
    private final List<String> depend;
    private final List<String> softDepend;
    private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();
    private final List<Permission> permissions = new ArrayList<>();

    public PluginDescriptionFile(InputStream stream) {
        this(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(Reader reader) {
        Object loaded = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        if (!(loaded instanceof Map)) {
            // Bukkit throws its checked InvalidDescriptionException for a malformed description;
            // this stub throws IllegalArgumentException everywhere instead.
            throw new IllegalArgumentException("plugin.yml is not a map");
        }
        Map<?, ?> map = (Map<?, ?>) loaded;
        this.name = required(map, "name").replace(' ', '_');
        if (!name.matches("[A-Za-z0-9 _.-]+")) {
            throw new IllegalArgumentException("name '" + name + "' contains invalid characters.");
        }
        // Unlike Bukkit, a main class inside the org.bukkit namespace is not rejected here.
        this.main = required(map, "main");
        this.version = required(map, "version");
        this.website = map.get("website") == null ? null : map.get("website").toString();
        this.depend = names(map.get("depend"));
        this.softDepend = names(map.get("softdepend"));

        Object commandMap = map.get("commands");
        if (commandMap instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) commandMap).entrySet()) {
                Map<String, Object> properties = new LinkedHashMap<>();
                if (entry.getValue() instanceof Map) {
                    for (Map.Entry<?, ?> property : ((Map<?, ?>) entry.getValue()).entrySet()) {
                        properties.put(property.getKey().toString(), property.getValue());
                    }
                }
                commands.put(entry.getKey().toString(), properties);
            }
        }

        PermissionDefault defaultPermission = Permission.DEFAULT_PERMISSION;
        if (map.get("default-permission") != null) {
            defaultPermission = PermissionDefault.getByName(map.get("default-permission").toString());
        }
        Object permissionMap = map.get("permissions");
        if (permissionMap instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) permissionMap).entrySet()) {
                Map<?, ?> properties = entry.getValue() instanceof Map ? (Map<?, ?>) entry.getValue() : Collections.emptyMap();
                PermissionDefault value = defaultPermission;
                if (properties.get("default") != null) {
                    value = PermissionDefault.getByName(properties.get("default").toString());
                    if (value == null) {
                        throw new IllegalArgumentException("'default' key contained unknown value for permission " + entry.getKey());
                    }
                }
                Map<String, Boolean> children = new LinkedHashMap<>();
                Object childValue = properties.get("children");
                if (childValue instanceof Map) {
                    ((Map<Object, Object>) childValue).forEach((k, v) -> children.put(k.toString(), Boolean.TRUE.equals(v)));
                } else if (childValue instanceof List) {
                    ((List<Object>) childValue).forEach(k -> children.put(k.toString(), true));
                }
                permissions.add(new Permission(entry.getKey().toString(), value, children));
            }
        }
    }

    private static String required(Map<?, ?> map, String key) {
        Object value = map.get(key);
        if (value == null) {
            throw new IllegalArgumentException(key + " is not defined");
        }
        return value.toString();
    }

    private static List<String> names(Object value) {
        List<String> result = new ArrayList<>();
        if (value instanceof List) {
            for (Object entry : (List<?>) value) {
                result.add(entry.toString().replace(' ', '_'));
            }
        } else if (value != null) {
            result.add(value.toString().replace(' ', '_'));
        }
        return Collections.unmodifiableList(result);
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getWebsite() {
        return website;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }

    public List<Permission> getPermissions() {
        return permissions;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
