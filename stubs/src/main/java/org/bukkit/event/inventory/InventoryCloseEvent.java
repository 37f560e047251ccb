// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/** A player closes an inventory. */
public class InventoryCloseEvent extends InventoryEvent {
	public InventoryCloseEvent(Player player, Inventory inventory) {
		super(player, inventory);
	}

	public Player getPlayer() {
		return player;
	}
}
