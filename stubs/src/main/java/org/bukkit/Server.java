// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The stand-in server: its worlds, players, plug-ins, clock and console. It runs no game
 * commands; it prints each command line it is handed and keeps them all in order.
 */
public class Server {
	private final File pluginsFolder;
	private final Map<String, World> worlds = new LinkedHashMap<>();
	private final List<Player> players = new ArrayList<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final CommandSender console = new CommandSender("CONSOLE");
	private final List<String> dispatched = new ArrayList<>();

	/** A server whose plug-ins keep their data in pluginsFolder; it becomes the running one. */
	public Server(File pluginsFolder) {
		this.pluginsFolder = pluginsFolder;
		Bukkit.setServer(this);
	}

	public File getPluginsFolder() {
		return pluginsFolder;
	}

	public World createWorld(String name, int groundHeight) {
		World world = new World(name, groundHeight);
		worlds.put(name, world);
		return world;
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	/** A player joins, standing at location. */
	public Player addPlayer(String name, Location location) {
		Player player = new Player(name, location);
		players.add(player);
		return player;
	}

	public List<Player> getOnlinePlayers() {
		return players;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	/** Every command line dispatched so far, in order. */
	public List<String> getDispatched() {
		return dispatched;
	}

	/**
	 * A line whose first word is a plug-in's command or one of its aliases goes to that plug-in's
	 * onCommand, with the rest as arguments; any other line is only printed and kept.
	 */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		dispatched.add(commandLine);
		System.out.println("[command by " + sender.getName() + "] " + commandLine);
		String[] words = commandLine.split(" ");
		for (JavaPlugin plugin : pluginManager.getPlugins()) {
			for (String name : plugin.getDescription().getConfigurationSection("commands").getKeys(false)) {
				if (name.equalsIgnoreCase(words[0]) || plugin.getDescription().getStringList("commands." + name + ".aliases").stream().anyMatch(words[0]::equalsIgnoreCase)) {
					return plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
				}
			}
		}
		return false;
	}
}
