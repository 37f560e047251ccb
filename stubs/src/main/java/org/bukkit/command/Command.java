// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit.command;

/** A plug-in's command, handed to its onCommand; the plug-ins read nothing from it. */
public class Command {
}
