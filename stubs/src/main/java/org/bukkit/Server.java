// Stand-in for a Bukkit server (none is served here): loads plugins from their plugin.yml, enables
// them and reads console lines: "join NAME", "as NAME <command line>", "perm NAME NODE true|false",
// "stop", and any other line as a console command.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    //Commands by name and alias
    public final Map<String, PluginCommand> commands = new HashMap<>();
    final Map<String, Player> players = new LinkedHashMap<>();
    final CommandSender console = new CommandSender("CONSOLE");
    //Everything printed so far
    public final StringBuilder out = new StringBuilder();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    //"NAME NODE" to the value a perm line set
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    public Server() {
        Bukkit.server = this;
    }

    //Run in the server's folder: loads plugins/*.jar, then reads console lines until "stop"
    public static void main(String[] args) throws Exception {
        Server server = new Server();
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(jar);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line = "";
        while (!line.equals("stop")) {
            line = Objects.requireNonNullElse(in.readLine(), "stop").trim();
            server.handle(line);
        }
    }

    //Loads a plugin jar or classes folder from its plugin.yml and enables it
    @SuppressWarnings("unchecked")
    public void load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((name, c) -> {
            PluginCommand command = new PluginCommand(String.valueOf(c.getOrDefault("usage", "")));
            commands.put(name, command);
            Object aliases = c.getOrDefault("aliases", List.of());
            for (Object alias : aliases instanceof List<?> list ? list : List.of(aliases)) {
                commands.put(alias.toString(), command);
            }
        });
        Map<String, Map<String, Object>> nodes = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        nodes.forEach((node, p) -> permissionDefaults.put(node, String.valueOf(p.get("default"))));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.name = (String) description.get("name");
        plugins.add(plugin);
        plugin.onEnable();
    }

    //Handles one console line and returns what it printed
    public String handle(String line) throws Exception {
        int start = out.length();
        String[] words = line.split(" ", 3);
        if (words[0].equals("join") && words.length == 2) {
            Player player = new Player(words[1]);
            players.put(words[1], player);
            callEvent(new PlayerJoinEvent(player));
        }
        else if (words[0].equals("as") && words.length == 3 && players.containsKey(words[1])) {
            dispatch(players.get(words[1]), words[2]);
        }
        else if (words[0].equals("perm") && words.length == 3 && words[2].contains(" ")) {
            String[] node = words[2].split(" ");
            permissions.put(words[1] + " " + node[0], Boolean.valueOf(node[1]));
        }
        else if (line.equals("stop")) {
            for (JavaPlugin plugin : plugins) {
                plugin.onDisable();
            }
        }
        else {
            dispatch(console, line);
        }
        return out.substring(start);
    }

    //Runs a command line as the sender; an executor that returns false gets the usage sent
    void dispatch(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        print(sender.getName() + " issued server command: /" + line);
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command");
        }
        else if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            for (String usage : command.getUsage().replace("<command>", words[0]).split("\n")) {
                sender.sendMessage(usage);
            }
        }
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    //Hands the event to every @EventHandler method that takes its type
    void callEvent(Object event) throws Exception {
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
    }

    //The console has every permission; a player the one set for them, else the plugin.yml default
    public boolean hasPermission(CommandSender sender, String node) {
        if (sender == console) {
            return true;
        }
        Boolean set = permissions.get(sender.getName() + " " + node);
        String byDefault = permissionDefaults.get(node);
        return set != null ? set : "true".equals(byDefault) || "not op".equals(byDefault);
    }

    public Server getPluginManager() {
        return this;
    }

    public void print(String line) {
        out.append(line).append('\n');
        System.out.println(line);
    }
}
