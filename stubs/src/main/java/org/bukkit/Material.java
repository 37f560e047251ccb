// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit;

/** Block and item types: air, the chest, the flat worlds' ground, and the ids the bundled configs name. */
public enum Material {
	AIR, CHEST, GRASS_BLOCK, DIAMOND, GOLD_INGOT, IRON_INGOT
}
