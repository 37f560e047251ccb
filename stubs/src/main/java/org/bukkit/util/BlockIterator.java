// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit.util;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Iterator;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * The blocks along a player's line of sight, from its eyes (1.62 above its feet) out to 100
 * blocks. Yaw 0 looks to +z and yaw 90 to -x; pitch 90 looks straight down.
 */
public class BlockIterator implements Iterator<Block> {
	private static final double EYE_HEIGHT = 1.62;
	private static final int MAX_DISTANCE = 100;
	private static final double STEP = 0.01;
	private final ArrayDeque<Block> blocks = new ArrayDeque<>();

	public BlockIterator(Player player) {
		Location from = player.getLocation();
		double yaw = Math.toRadians(from.getYaw());
		double pitch = Math.toRadians(from.getPitch());
		double dx = -Math.sin(yaw) * Math.cos(pitch);
		double dy = -Math.sin(pitch);
		double dz = Math.cos(yaw) * Math.cos(pitch);
		int[] last = null;
		for (double d = 0; d <= MAX_DISTANCE; d += STEP) {
			int[] at = {(int) Math.floor(from.getX() + dx * d), (int) Math.floor(from.getY() + EYE_HEIGHT + dy * d), (int) Math.floor(from.getZ() + dz * d)};
			if (!Arrays.equals(at, last)) {
				blocks.add(from.getWorld().getBlockAt(at[0], at[1], at[2]));
				last = at;
			}
		}
	}

	@Override
	public boolean hasNext() {
		return !blocks.isEmpty();
	}

	@Override
	public Block next() {
		return blocks.remove();
	}
}
