// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

/** Something a player did with an inventory. */
public abstract class InventoryEvent extends Event {
	protected final Player player;
	private final Inventory inventory;

	protected InventoryEvent(Player player, Inventory inventory) {
		this.player = player;
		this.inventory = inventory;
	}

	public Inventory getInventory() {
		return inventory;
	}
}
