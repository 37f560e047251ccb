// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/** A player clicks a slot of the inventory it has open. */
public class InventoryClickEvent extends InventoryEvent {
	private final int slot;

	public InventoryClickEvent(Player player, Inventory inventory, int slot) {
		super(player, inventory);
		this.slot = slot;
	}

	public Player getWhoClicked() {
		return player;
	}

	public Inventory getClickedInventory() {
		return getInventory();
	}

	public int getSlot() {
		return slot;
	}
}
