// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;

/** A player online: where it stands and looks, what it may do, and the inventory it has open. */
public class Player extends CommandSender {
	private Location location;
	private boolean op;
	private final Set<String> permissions = new HashSet<>();
	private Inventory openInventory;

	public Player(String name, Location location) {
		super(name);
		this.location = location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location;
	}

	public void teleport(Location to) {
		location = to;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean value) {
		op = value;
	}

	public boolean hasPermission(String name) {
		return permissions.contains(name);
	}

	public void addPermission(String name) {
		permissions.add(name);
	}

	/** Opens the inventory unless a handler of the open event cancels it; true when it opened. */
	public boolean openInventory(Inventory inventory) {
		if (Bukkit.getServer().getPluginManager().callEvent(new InventoryOpenEvent(this, inventory)).isCancelled()) {
			return false;
		}
		openInventory = inventory;
		return true;
	}

	/** Clicks a slot of the open inventory; true when no handler cancelled the click. */
	public boolean click(int slot) {
		return !Bukkit.getServer().getPluginManager().callEvent(new InventoryClickEvent(this, openInventory, slot)).isCancelled();
	}

	public void closeInventory() {
		Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(this, openInventory));
		openInventory = null;
	}

	/** Right-clicks a block; true when no handler left the click cancelled. */
	public boolean rightClick(Block block) {
		return !Bukkit.getServer().getPluginManager().callEvent(new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK, block)).isCancelled();
	}
}
