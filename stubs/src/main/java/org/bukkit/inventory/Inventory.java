// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;

/** Numbered slots of items; it keeps copies of what is put in it. */
public class Inventory {
	private static final int MAX_STACK = 64;
	private final ItemStack[] items;
	private final Location location;

	/** An inventory of size slots standing at location, or at no place when it is null. */
	public Inventory(int size, Location location) {
		this.items = new ItemStack[size];
		this.location = location;
	}

	public InventoryType getType() {
		return InventoryType.CHEST;
	}

	public Location getLocation() {
		return location;
	}

	/** The item in a slot, or null when the slot is empty. */
	public ItemStack getItem(int index) {
		return items[index];
	}

	public void setItem(int index, ItemStack item) {
		items[index] = item == null ? null : item.clone();
	}

	/** Stacks each item onto similar stacks up to 64, then fills the first empty slots; what finds no room is dropped. */
	public void addItem(ItemStack... add) {
		for (ItemStack item : add) {
			int left = item.getAmount();
			for (int i = 0; i < items.length && left > 0; i++) {
				if (items[i] != null && items[i].isSimilar(item)) {
					int moved = Math.min(left, MAX_STACK - items[i].getAmount());
					items[i].setAmount(items[i].getAmount() + moved);
					left -= moved;
				}
			}
			for (int i = 0; i < items.length && left > 0; i++) {
				if (items[i] == null) {
					items[i] = item.clone();
					items[i].setAmount(Math.min(left, MAX_STACK));
					left -= items[i].getAmount();
				}
			}
		}
	}

	public ItemStack[] getContents() {
		ItemStack[] contents = new ItemStack[items.length];
		for (int i = 0; i < items.length; i++) {
			contents[i] = items[i] == null ? null : items[i].clone();
		}
		return contents;
	}

	/** Puts items[i] in slot i, emptying the other slots. */
	public void setContents(ItemStack[] contents) {
		clear();
		for (int i = 0; i < contents.length; i++) {
			setItem(i, contents[i]);
		}
	}

	public void clear() {
		Arrays.fill(items, null);
	}
}
