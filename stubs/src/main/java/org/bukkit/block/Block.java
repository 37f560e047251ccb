// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** One block of a world. */
public class Block {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return world.getType(x, y, z);
	}

	public void setType(Material type) {
		world.setType(x, y, z, type);
	}

	/** A Chest for a chest block; any other block's state is no Chest. */
	public BlockState getState() {
		return getType() == Material.CHEST ? new Chest(world.getChestInventory(x, y, z)) : new BlockState();
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public BlockData getBlockData() {
		return new BlockData(getType());
	}
}
