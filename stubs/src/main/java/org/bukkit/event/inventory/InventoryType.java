// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit.event.inventory;

/** The kind of an inventory; every inventory here is a chest's kind. */
public enum InventoryType {
	CHEST
}
