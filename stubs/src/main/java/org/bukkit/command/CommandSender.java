// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/** Who sends a command: the console or a player. It prints and keeps each message it is sent. */
public class CommandSender {
	private final String name;
	private final List<String> messages = new ArrayList<>();

	public CommandSender(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println("[to " + name + "] " + message);
	}

	public List<String> getMessages() {
		return messages;
	}
}
