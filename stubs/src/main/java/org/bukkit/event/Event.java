// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit.event;

/** Something that happened, which handlers may cancel. */
public abstract class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
