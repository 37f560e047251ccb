// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.inventory.Inventory;

/** A flat world: every block up to the ground height is ground and the rest air, unless set. */
public class World {
	private final String name;
	private final int groundHeight;
	private final Map<List<Integer>, Material> blocks = new HashMap<>();
	private final Map<List<Integer>, Inventory> chests = new HashMap<>();

	public World(String name, int groundHeight) {
		this.name = name;
		this.groundHeight = groundHeight;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public Material getType(int x, int y, int z) {
		return blocks.getOrDefault(List.of(x, y, z), y <= groundHeight ? Material.GRASS_BLOCK : Material.AIR);
	}

	/** Sets a block; a chest's inventory is gone once its block is no chest. */
	public void setType(int x, int y, int z, Material type) {
		blocks.put(List.of(x, y, z), type);
		if (type != Material.CHEST) {
			chests.remove(List.of(x, y, z));
		}
	}

	/** The 27 slots of the chest at a block, kept while the block is a chest. */
	public Inventory getChestInventory(int x, int y, int z) {
		return chests.computeIfAbsent(List.of(x, y, z), k -> new Inventory(27, new Location(this, x, y, z)));
	}

	/** Every block that was set to this type and still has it. */
	public List<Block> findBlocks(Material type) {
		List<Block> found = new ArrayList<>();
		blocks.forEach((at, set) -> {
			if (set == type) {
				found.add(getBlockAt(at.get(0), at.get(1), at.get(2)));
			}
		});
		return found;
	}
}
