// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit.event;

/** An object whose @EventHandler methods are registered. */
public interface Listener {
}
