// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit.event.block;

/** What a player did with a block. */
public enum Action {
	RIGHT_CLICK_BLOCK
}
