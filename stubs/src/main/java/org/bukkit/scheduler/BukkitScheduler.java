// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

/** Runs repeating tasks on the server's ticks; the host advances the ticks. */
public class BukkitScheduler {
	private final List<Task> tasks = new ArrayList<>();
	private int lastId = 0;
	private long currentTick = 0;

	private static class Task {
		final int id;
		final Runnable runnable;
		final long period;
		long nextTick;

		Task(int id, Runnable runnable, long nextTick, long period) {
			this.id = id;
			this.runnable = runnable;
			this.nextTick = nextTick;
			this.period = period;
		}
	}

	/** Runs task delay ticks from now (a delay of 0 or 1: on the next tick), then every period ticks; returns its id. */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		tasks.add(new Task(++lastId, task, currentTick + Math.max(1, delay), Math.max(1, period)));
		return lastId;
	}

	public void cancelTask(int taskId) {
		tasks.removeIf(task -> task.id == taskId);
	}

	/** Advances the clock by ticks, running each task that is due; a task that throws is printed and kept. */
	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			currentTick++;
			for (Task task : new ArrayList<>(tasks)) {
				if (task.nextTick <= currentTick && tasks.contains(task)) {
					task.nextTick += task.period;
					try {
						task.runnable.run();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
