// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit.event;

/** The order handlers run in, first to last. */
public enum EventPriority {
	NORMAL, HIGHEST
}
