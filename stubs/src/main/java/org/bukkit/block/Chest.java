// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/** The state of a chest block: its inventory. */
public class Chest extends BlockState {
	private final Inventory inventory;

	public Chest(Inventory inventory) {
		this.inventory = inventory;
	}

	public Inventory getInventory() {
		return inventory;
	}
}
