// Stand-in for the game server's API, written for this project: the example that does the
// server's part for the one plug-in on the classpath.
package standin;

import java.nio.file.Files;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A flat world with one player: loads and enables the plug-in, lets its timer run once, stands
 * the player on the chest looking down, claims it, opens it, clicks each filled slot, closes
 * it and disables the plug-in. What the console and the player are sent, and each command
 * dispatched, is printed as it happens.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		Server server = new Server(Files.createTempDirectory("plugins").toFile());
		World world = server.createWorld("world", 64);
		Player player = server.addPlayer("Steve", new Location(world, 0.5, 65, 0.5));
		player.addPermission("luckyrandomchests.claim");
		PluginManager plugins = server.getPluginManager();
		JavaPlugin plugin = plugins.loadPlugin();
		plugins.enablePlugin(plugin);
		server.getScheduler().tick(1);

		Block block = world.findBlocks(Material.CHEST).get(0);
		Location at = block.getLocation();
		System.out.println("# chest spawned at " + at);
		player.teleport(new Location(world, at.getX() + 0.5, at.getY() + 1, at.getZ() + 0.5, 0, 90));
		server.dispatchCommand(player, "lrc claim");

		Inventory chest = ((Chest) block.getState()).getInventory();
		System.out.println("# chest opened: " + player.openInventory(chest));
		for (int slot = 0; slot < chest.getContents().length; slot++) {
			if (chest.getItem(slot) != null) {
				System.out.println("# slot " + slot + ": " + chest.getItem(slot));
				System.out.println("# click on slot " + slot + " allowed: " + player.click(slot));
			}
		}
		player.closeInventory();
		System.out.println("# after closing, the chest's block is " + block.getType());
		plugins.disablePlugin(plugin);
	}
}
