// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit.block.data;

import org.bukkit.Material;

/** A block's data: here only its material. */
public class BlockData {
	private final Material material;

	public BlockData(Material material) {
		this.material = material;
	}

	public Material getMaterial() {
		return material;
	}
}
