// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit.block;

/** What a block holds besides its type; only a chest holds anything here. */
public class BlockState {
}
