// Stand-in server (not a Bukkit type): the PluginManager - loads plug-ins from jars or folders by their plugin.yml, enables and disables them, fires events.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;

final class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    private final Logger logger;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<String, Plugin> lookupNames = new ConcurrentHashMap<>();
    private final Map<Plugin, PluginHandle> handles = new HashMap<>();
    private final Map<String, PluginClassLoader> loaders = new HashMap<>();
    private final Map<String, Permission> permissions = new ConcurrentHashMap<>();

    StandInPluginManager(StandInServer server, Logger logger) {
        this.server = server;
        this.logger = logger;
    }

    // Reads plugin.yml of each jar or folder and loads the plug-ins in dependency order; returns them in that order.
    synchronized List<Plugin> loadPlugins(List<File> sources) {
        Map<String, PluginDescriptionFile> descriptions = new LinkedHashMap<>();
        Map<String, File> files = new HashMap<>();
        for (File source : sources) {
            try {
                PluginDescriptionFile description = readDescription(source);
                if (descriptions.containsKey(description.getName()) || lookupNames.containsKey(description.getName().toLowerCase(Locale.ENGLISH))) {
                    logger.severe("Ambiguous plugin name `" + description.getName() + "' for files `" + source + "' and `" + files.get(description.getName()) + "'");
                    continue;
                }
                descriptions.put(description.getName(), description);
                files.put(description.getName(), source);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Could not load '" + source + "': invalid plugin.yml", ex);
            }
        }

        List<Plugin> result = new ArrayList<>();
        boolean ignoreSoft = false;
        // Only depend and softdepend decide the order; loadbefore entries of plugin.yml are not
        // read, unlike in SimplePluginManager.
        while (!descriptions.isEmpty()) {
            boolean progress = false;
            for (PluginDescriptionFile description : new ArrayList<>(descriptions.values())) {
                List<String> missing = new ArrayList<>();
                boolean waiting = false;
                for (String depend : description.getDepend()) {
                    if (descriptions.containsKey(depend)) {
                        waiting = true;
                    } else if (getPlugin(depend) == null) {
                        missing.add(depend);
                    }
                }
                if (!missing.isEmpty()) {
                    logger.severe("Could not load '" + files.get(description.getName()) + "': Unknown/missing dependency plugins: " + missing + ". Please download and install these plugins to run '" + description.getName() + "'.");
                    descriptions.remove(description.getName());
                    progress = true;
                    continue;
                }
                if (!ignoreSoft) {
                    for (String soft : description.getSoftDepend()) {
                        waiting |= descriptions.containsKey(soft) && !soft.equals(description.getName());
                    }
                }
                if (waiting) {
                    continue;
                }
                descriptions.remove(description.getName());
                progress = true;
                ignoreSoft = false;
                Plugin plugin = loadPlugin(description, files.get(description.getName()));
                if (plugin != null) {
                    result.add(plugin);
                }
            }
            if (!progress) {
                if (!ignoreSoft) {
                    ignoreSoft = true;
                } else {
                    for (PluginDescriptionFile description : descriptions.values()) {
                        logger.severe("Could not load '" + files.get(description.getName()) + "': circular dependency detected");
                    }
                    descriptions.clear();
                }
            }
        }
        return result;
    }

    private static PluginDescriptionFile readDescription(File source) throws IOException {
        if (source.isDirectory()) {
            try (InputStream stream = new FileInputStream(new File(source, "plugin.yml"))) {
                return new PluginDescriptionFile(stream);
            }
        }
        try (JarFile jar = new JarFile(source)) {
            if (jar.getEntry("plugin.yml") == null) {
                throw new IOException("Jar does not contain plugin.yml");
            }
            try (InputStream stream = jar.getInputStream(jar.getEntry("plugin.yml"))) {
                return new PluginDescriptionFile(stream);
            }
        }
    }

    private Plugin loadPlugin(PluginDescriptionFile description, File source) {
        List<PluginClassLoader> dependencies = new ArrayList<>();
        Set<String> names = new LinkedHashSet<>(description.getDepend());
        names.addAll(description.getSoftDepend());
        for (String name : names) {
            if (loaders.containsKey(name)) {
                dependencies.add(loaders.get(name));
            }
        }
        PluginClassLoader loader;
        try {
            loader = new PluginClassLoader(source.toURI().toURL(), StandInServer.class.getClassLoader(), dependencies);
        } catch (MalformedURLException ex) {
            logger.log(Level.SEVERE, "Could not load '" + source + "'", ex);
            return null;
        }
        Logger pluginLogger = Logger.getLogger(description.getName());
        pluginLogger.setParent(logger);
        File dataFolder = new File(server.getPluginsFolder(), description.getName());
        PluginHandle handle = new PluginHandle(server, description, source, dataFolder, loader, pluginLogger);
        try {
            Class<?> main = Class.forName(description.getMain(), true, loader);
            if (!JavaPlugin.class.isAssignableFrom(main)) {
                throw new IllegalArgumentException("main class `" + description.getMain() + "' does not extend JavaPlugin");
            }
            PluginHandle.offer(handle);
            main.getDeclaredConstructor().newInstance();
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Could not load '" + source + "'", ex instanceof InvocationTargetException ? ex.getCause() : ex);
            closeQuietly(loader);
            return null;
        } finally {
            PluginHandle.take();
        }
        Plugin plugin = handle.plugin;
        plugins.add(plugin);
        lookupNames.put(description.getName().toLowerCase(Locale.ENGLISH), plugin);
        handles.put(plugin, handle);
        loaders.put(description.getName(), loader);
        return plugin;
    }

    private static void closeQuietly(PluginClassLoader loader) {
        try {
            loader.close();
        } catch (IOException ignored) {
        }
    }

    void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            return;
        }
        List<Command> commands = new ArrayList<>();
        // Command names and aliases containing a colon are kept here, whereas Bukkit's plugin.yml
        // command parser skips them with an error.
        plugin.getDescription().getCommands().forEach((name, properties) -> commands.add(pluginCommand(plugin, name, properties)));
        if (!commands.isEmpty()) {
            server.getCommandMap().registerAll(plugin.getDescription().getName(), commands);
        }
        logger.info("[" + plugin.getName() + "] Enabling " + plugin.getDescription().getFullName());
        try {
            // Only onEnable runs: no PluginEnableEvent is fired, unlike on a Bukkit server.
            handles.get(plugin).setEnabled(true);
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
            disablePlugin(plugin);
        }
        // As on the server, plugin.yml permissions are added after onEnable.
        for (Permission permission : plugin.getDescription().getPermissions()) {
            try {
                addPermission(permission);
            } catch (IllegalArgumentException ex) {
                logger.log(Level.WARNING, "Plugin " + plugin.getDescription().getFullName() + " tried to register permission '" + permission.getName() + "' but it's already registered", ex);
            }
        }
    }

    // A command of plugin.yml: description, usage, aliases, permission and permission-message.
    private static PluginCommand pluginCommand(Plugin plugin, String name, Map<String, Object> properties) {
        PluginCommand command = new PluginCommand(name, plugin);
        Object description = properties.get("description");
        Object usage = properties.get("usage");
        Object aliases = properties.get("aliases");
        Object permission = properties.get("permission");
        Object permissionMessage = properties.get("permission-message");
        if (description != null) {
            command.setDescription(description.toString());
        }
        if (usage != null) {
            command.setUsage(usage.toString());
        }
        if (aliases != null) {
            List<String> names = new ArrayList<>();
            if (aliases instanceof List) {
                for (Object alias : (List<?>) aliases) {
                    names.add(alias.toString());
                }
            } else {
                names.add(aliases.toString());
            }
            command.setAliases(names);
        }
        if (permission != null) {
            command.setPermission(permission.toString());
        }
        if (permissionMessage != null) {
            command.setPermissionMessage(permissionMessage.toString());
        }
        return command;
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        // Before its onEnable a plug-in is not enabled, so a call from onLoad does nothing, as on the server.
        if (!plugin.isEnabled()) {
            return;
        }
        logger.info("[" + plugin.getName() + "] Disabling " + plugin.getDescription().getFullName());
        try {
            // No PluginDisableEvent is fired, unlike on a Bukkit server.
            handles.get(plugin).setEnabled(false);
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName() + " (Is it up to date?)", ex);
        }
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        HandlerList.unregisterAll(plugin);
        server.getMessenger().unregisterIncomingPluginChannel(plugin);
        server.getMessenger().unregisterOutgoingPluginChannel(plugin);
    }

    // Disables every plug-in in the reverse order of loading and forgets them.
    synchronized void clearPlugins() {
        List<Plugin> reverse = new ArrayList<>(plugins);
        Collections.reverse(reverse);
        for (Plugin plugin : reverse) {
            disablePlugin(plugin);
        }
        for (PluginClassLoader loader : loaders.values()) {
            closeQuietly(loader);
        }
        // Listeners are dropped only per plug-in when it is disabled; SimplePluginManager also
        // empties every HandlerList when clearing.
        plugins.clear();
        lookupNames.clear();
        handles.clear();
        loaders.clear();
        permissions.clear();
    }

    @Override
    public Plugin getPlugin(String name) {
        return lookupNames.get(name.replace(' ', '_').toLowerCase(Locale.ENGLISH));
    }

    @Override
    public boolean isPluginEnabled(String name) {
        return isPluginEnabled(getPlugin(name));
    }

    @Override
    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugins.contains(plugin) && plugin.isEnabled();
    }

    @Override
    public void callEvent(Event event) {
        if (event.isAsynchronous()) {
            if (server.isPrimaryThread()) {
                throw new IllegalStateException(event.getEventName() + " cannot be triggered asynchronously from primary server thread.");
            }
        } else if (!server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
        }
        // Synchronous events are not run under the manager's lock, as SimplePluginManager runs
        // them.
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            if (!registration.getPlugin().isEnabled()) {
                continue;
            }
            try {
                registration.callEvent(event);
            } catch (Throwable ex) {
                Throwable cause = ex instanceof EventException && ex.getCause() != null ? ex.getCause() : ex;
                logger.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.getPlugin().getDescription().getFullName(), cause);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>();
        Collections.addAll(methods, listener.getClass().getMethods());
        Collections.addAll(methods, listener.getClass().getDeclaredMethods());
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.isSynthetic()) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                logger.severe(plugin.getDescription().getFullName() + " attempted to register an invalid EventHandler method signature \"" + method.toGenericString() + "\" in " + listener.getClass());
                continue;
            }
            Class<? extends Event> eventClass = parameters[0].asSubclass(Event.class);
            method.setAccessible(true);
            HandlerList handlers;
            try {
                handlers = getHandlerList(eventClass);
            } catch (IllegalPluginAccessException ex) {
                logger.log(Level.SEVERE, plugin.getDescription().getFullName() + " attempted to register a listener for " + eventClass.getName(), ex);
                continue;
            }
            handlers.register(new RegisteredListener(listener, (target, event) -> {
                // A handler only receives events its parameter type accepts.
                if (!eventClass.isAssignableFrom(event.getClass())) {
                    return;
                }
                try {
                    method.invoke(target, event);
                } catch (InvocationTargetException ex) {
                    throw new EventException(ex.getCause());
                } catch (Throwable ex) {
                    throw new EventException(ex);
                }
            }, annotation.priority(), plugin, annotation.ignoreCancelled()));
        }
    }

    // The list of the nearest class in the event's hierarchy that declares a static getHandlerList().
    private static HandlerList getHandlerList(Class<? extends Event> eventClass) {
        Class<?> type = eventClass;
        while (type != null && Event.class.isAssignableFrom(type) && type != Event.class) {
            try {
                Method method = type.getDeclaredMethod("getHandlerList");
                if (Modifier.isStatic(method.getModifiers())) {
                    method.setAccessible(true);
                    return (HandlerList) method.invoke(null);
                }
            } catch (NoSuchMethodException ignored) {
            } catch (ReflectiveOperationException ex) {
                throw new IllegalPluginAccessException("Error while reading the handler list of " + type.getName() + ": " + ex);
            }
            type = type.getSuperclass();
        }
        throw new IllegalPluginAccessException("Unable to find handler list for event " + eventClass.getName() + ". Static getHandlerList method required!");
    }

    @Override
    public Permission getPermission(String name) {
        return permissions.get(name.toLowerCase(Locale.ENGLISH));
    }

    private void addPermission(Permission perm) {
        String name = perm.getName().toLowerCase(Locale.ENGLISH);
        if (permissions.containsKey(name)) {
            throw new IllegalArgumentException("The permission " + name + " is already defined!");
        }
        // The permission is only stored; SimplePluginManager also records it among the default
        // permissions for operators and non-operators.
        permissions.put(name, perm);
    }
}
