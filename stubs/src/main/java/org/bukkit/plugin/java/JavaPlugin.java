// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A plug-in. It is set up when constructed, so that its own field initializers can use it: the
 * running server, its plugin.yml, and its data folder, named after it in the plug-ins folder.
 */
public class JavaPlugin {
	private final Server server = Bukkit.getServer();
	private final YamlConfiguration description = resource("plugin.yml");
	private final File dataFolder = new File(server.getPluginsFolder(), description.getString("name"));
	private YamlConfiguration config;

	private YamlConfiguration resource(String name) {
		return YamlConfiguration.load(getClass().getClassLoader().getResourceAsStream(name));
	}

	public Server getServer() {
		return server;
	}

	public YamlConfiguration getDescription() {
		return description;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public YamlConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	/** Reads config.yml in the data folder again, with the jar's config.yml as its defaults. */
	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		config.setDefaults(resource("config.yml"));
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
