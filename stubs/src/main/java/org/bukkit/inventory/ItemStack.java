// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** An amount of one item type, with its name and lore. */
public class ItemStack {
	private final Material type;
	private int amount = 1;
	private ItemMeta meta = new ItemMeta();

	public ItemStack(Material type) {
		this.type = type;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	/** A copy of the name and lore; setItemMeta puts a changed copy back. */
	public ItemMeta getItemMeta() {
		return meta.clone();
	}

	public void setItemMeta(ItemMeta itemMeta) {
		meta = itemMeta.clone();
	}

	/** Same type, name and lore: such stacks can stack onto each other. */
	public boolean isSimilar(ItemStack other) {
		return other.type == type && other.meta.equals(meta);
	}

	@Override
	public ItemStack clone() {
		ItemStack copy = new ItemStack(type);
		copy.amount = amount;
		copy.meta = meta.clone();
		return copy;
	}

	@Override
	public String toString() {
		return amount + " x " + type + " " + meta;
	}
}
