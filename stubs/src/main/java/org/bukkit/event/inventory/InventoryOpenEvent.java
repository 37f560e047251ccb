// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/** A player opens an inventory; cancelling it keeps the inventory shut. */
public class InventoryOpenEvent extends InventoryEvent {
	public InventoryOpenEvent(Player player, Inventory inventory) {
		super(player, inventory);
	}

	public Player getPlayer() {
		return player;
	}
}
