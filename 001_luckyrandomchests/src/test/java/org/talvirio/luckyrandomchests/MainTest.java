/*
 * JUnit tests that drive the Main plug-in through the Server class and check what a player, the
 * console and the world end up with. Each test builds a new server, world and player, loads the
 * plug-in, changes its config in memory, then enables it and advances the scheduler so the timed
 * chest appears. Results are read from blocks, from the player's and console's messages, from the
 * command lines the server kept, and from main's actualChestData map and its temp config section.
 * Claims are made with the player looking straight down at the chest. The last test checks
 * RandomCollection's weighting directly.
 */
package org.talvirio.luckyrandomchests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talvirio.luckyrandombox.utils.RandomCollection;

class MainTest {
	/**
	 * JUnit gives each test a new empty folder, which the Server takes as its plug-ins folder, so
	 * a config.yml written by one test never reaches another.
	 */
	@TempDir
	File plugins;
	Server server;
	World world;
	Player player;
	Main main;

	@BeforeEach
	void load() throws Exception {
		// The Server constructor also sets Bukkit's static server, so each test's new server
		// replaces the previous one for any code that goes through Bukkit.
		server = new Server(plugins);
		world = server.createWorld("world", 64);
		player = server.addPlayer("Steve", new Location(world, 0.5, 65, 0.5));
		// Tests enable the plug-in themselves, so config values set before enablePlugin are
		// already in place when it starts.
		main = (Main) server.getPluginManager().loadPlugin();
	}

	/**
	 * Enabling alone places no chest; the first timed spawn comes on the first tick after it, as
	 * enableWritesConfigAndStartsTheTimer checks.
	 */
	private void enableAndTick() {
		server.getPluginManager().enablePlugin(main);
		server.getScheduler().tick(1);
	}

	private void lookDownAt(Location at) {
		// Puts the player at the centre of the block above the given one with pitch 90, looking
		// straight down, so the targeted block is the given one, which is what lrc claim reads.
		player.teleport(new Location(at.getWorld(), at.getX() + 0.5, at.getY() + 1, at.getZ() + 0.5, 0, 90));
	}

	private String lastMessage() {
		// Throws IndexOutOfBoundsException if the player has had no message yet.
		return player.getMessages().get(player.getMessages().size() - 1);
	}

	/** Only the diamond (commands, remove_on_click) can be picked; spawns the chest and claims it as an operator. */
	private Inventory claimDiamonds() {
		main.getConfig().set("items.gold.probability", 0);
		main.getConfig().set("items.iron.probability", 0);
		enableAndTick();
		Location at = main.actualChestData.get("world");
		lookDownAt(at);
		// Operator status gives the claim permission; claimAnswersEachOtherCase shows that a
		// player without it gets Unknown command.
		player.setOp(true);
		server.dispatchCommand(player, "lrc claim");
		return ((Chest) at.getBlock().getState()).getInventory();
	}

	private List<Integer> filledSlots(Inventory inventory) {
		List<Integer> slots = new ArrayList<>();
		// 27 is the slot count of a single chest; empty slots read as null and are left out.
		for (int slot = 0; slot < 27; slot++) {
			if (inventory.getItem(slot) != null) {
				slots.add(slot);
			}
		}
		return slots;
	}

	@Test
	void enableWritesConfigAndStartsTheTimer() throws Exception {
		server.getPluginManager().enablePlugin(main);
		String saved = Files.readString(new File(plugins, "LuckyRandomChests/config.yml").toPath());
		// The saved file must already hold default values, such as maximumSlotsSet 5 and an
		// IRON_INGOT item.
		assertTrue(saved.contains("maximumSlotsSet: 5") && saved.contains("IRON_INGOT"));
		// §2 is how ChatColor.DARK_GREEN prints, and the list must hold exactly this line, so
		// loading and enabling send the console nothing else.
		assertEquals(List.of("§2Plugin started."), server.getConsoleSender().getMessages());
		assertTrue(world.findBlocks(Material.CHEST).isEmpty());
		server.getScheduler().tick(1);
		assertEquals(1, world.findBlocks(Material.CHEST).size());
	}

	@Test
	void timedChestSpawnsNearAPlayerOfTheWorldAndIsAnnounced() {
		// Far stands 5000 blocks away in another world; the checks below require the chest to be
		// placed by Steve, not by Far.
		server.addPlayer("Far", new Location(server.createWorld("other", 64), 5000, 65, 5000));
		enableAndTick();
		Location at = main.actualChestData.get("world");
		assertEquals(Material.CHEST, at.getBlock().getType());
		assertEquals(65, at.getBlockY());
		// Steve stands at x 0.5, block 0, so each block coordinate must lie 10 to 20 from 0 on
		// either side, for example x -14 and z 17.
		assertTrue(Math.abs(at.getBlockX()) >= 10 && Math.abs(at.getBlockX()) <= 20, "x " + at.getBlockX());
		assertTrue(Math.abs(at.getBlockZ()) >= 10 && Math.abs(at.getBlockZ()) <= 20, "z " + at.getBlockZ());
		// A say line is no plug-in command, so Server.dispatchCommand only records it, and the
		// test finds it in getDispatched.
		assertTrue(server.getDispatched().contains("say A lucky chest appeared in world at " + at.getBlockX() + " 65 " + at.getBlockZ() + "!"));

		// The block coordinates here are floor(1000.5) = 1000 and floor(-999.5) = -1000, which is
		// why the checks below use x - 1000 and z + 1000.
		player.teleport(new Location(world, 1000.5, 65, -999.5));
		server.getScheduler().tick(6000);
		at = main.actualChestData.get("world");
		// After another 6000 ticks exactly one chest may remain, at the new place, so the first
		// chest must be gone.
		assertEquals(List.of(at.getBlock().getLocation()), world.findBlocks(Material.CHEST).stream().map(b -> b.getLocation()).toList());
		assertTrue(Math.abs(at.getBlockX() - 1000) >= 10 && Math.abs(at.getBlockX() - 1000) <= 20, "x " + at.getBlockX());
		assertTrue(Math.abs(at.getBlockZ() + 1000) >= 10 && Math.abs(at.getBlockZ() + 1000) <= 20, "z " + at.getBlockZ());
	}

	@Test
	void nobodyOnlineRunsItsCommandsOnlyWhenBroadcastIsOn() {
		// Moving Steve to another world leaves world with nobody in it.
		player.teleport(new Location(server.createWorld("other", 64), 0, 65, 0));
		enableAndTick();
		assertTrue(server.getDispatched().contains("say Nobody is in world, so no lucky chest spawned there."));
		assertTrue(world.findBlocks(Material.CHEST).isEmpty());

		main.getConfig().set("settings.nobody_broadcast", false);
		// Clearing the record keeps the first cycle's line from failing the check that the next
		// cycle dispatches nothing.
		server.getDispatched().clear();
		server.getScheduler().tick(6000);
		assertTrue(server.getDispatched().isEmpty());
	}

	@Test
	void activeChestIsLockedUntilClaimed() {
		enableAndTick();
		Location at = main.actualChestData.get("world");
		assertFalse(player.openInventory(((Chest) at.getBlock().getState()).getInventory()));
		assertEquals("§cThis lucky chest is locked. Look at it and type /lrc claim.", lastMessage());

		// A plain chest a few blocks away still opens, so the lock covers only the lucky chest.
		world.getBlockAt(3, 65, 3).setType(Material.CHEST);
		assertTrue(player.openInventory(((Chest) world.getBlockAt(3, 65, 3).getState()).getInventory()));
	}

	@Test
	void claimFillsTheChestRecordsCommandSlotsAndOpensIt() {
		Inventory chest = claimDiamonds();
		assertEquals("§aYou claimed the lucky chest!", lastMessage());
		List<Integer> filled = filledSlots(chest);
		assertFalse(filled.isEmpty());
		for (int slot : filled) {
			ItemStack item = chest.getItem(slot);
			assertEquals(Material.DIAMOND, item.getType());
			assertEquals(1, item.getAmount());
			assertEquals("§bLucky Diamond", item.getItemMeta().getDisplayName());
			assertEquals(List.of("§7Click it for a reward."), item.getItemMeta().getLore());
			// Each filled slot must be recorded under temp.world.<slot> with the item key diamond.
			assertEquals("diamond", main.getConfig().getString("temp.world." + slot + ".item"));
		}
		// Every filled slot is recorded, so equal counts mean no recorded slot is left empty.
		assertEquals(filled.size(), main.getConfig().getConfigurationSection("temp.world").getKeys(false).size());
		assertTrue(player.openInventory(chest));
	}

	@Test
	void claimPutsTheItemsAmountInTheChest() {
		main.getConfig().set("items.diamond.probability", 0);
		main.getConfig().set("items.iron.probability", 0);
		main.getConfig().set("items.gold.amount_min", 3);
		main.getConfig().set("settings.maximumSlotsSet", 1);
		enableAndTick();
		Location at = main.actualChestData.get("world");
		lookDownAt(at);
		// The claim permission alone, without operator status, must be enough to claim.
		player.addPermission("luckyrandomchests.claim");
		server.dispatchCommand(player, "lrc claim");
		Inventory chest = ((Chest) at.getBlock().getState()).getInventory();
		int total = filledSlots(chest).stream().mapToInt(slot -> chest.getItem(slot).getAmount()).sum();
		// maximumSlotsSet 1 gives two attempts of 3 gold each; an attempt on a filled slot adds nothing
		assertTrue(total == 3 || total == 6, "gold " + total);
		assertTrue(filledSlots(chest).stream().allMatch(slot -> chest.getItem(slot).getType() == Material.GOLD_INGOT));
	}

	@Test
	void claimAnswersEachOtherCase() {
		player.setOp(true);
		server.getPluginManager().enablePlugin(main);
		// Steve still looks level from where load put him and targets no chest, so the answer
		// comes from the target check.
		server.dispatchCommand(player, "lrc claim");
		assertEquals("§cYou are not looking at a chest.", lastMessage());

		world.getBlockAt(3, 65, 3).setType(Material.CHEST);
		lookDownAt(new Location(world, 3, 65, 3));
		server.dispatchCommand(player, "lrc claim");
		// The plain chest is targeted, but before any tick no lucky chest exists in world.
		assertEquals("§cThere is no lucky chest to claim in this world.", lastMessage());

		// After one tick the lucky chest stands 10 to 20 blocks away on each axis, so the plain
		// chest at 3 65 3 can never be it.
		server.getScheduler().tick(1);
		server.dispatchCommand(player, "lrc claim");
		assertEquals("§cThis is not the lucky chest.", lastMessage());

		server.dispatchCommand(player, "lrc other");
		assertEquals("§cUnknown command.", lastMessage());
		server.dispatchCommand(player, "lrc");
		assertEquals("§eUsage: /lrc claim", lastMessage());

		player.setOp(false);
		lookDownAt(main.actualChestData.get("world"));
		// Server.dispatchCommand matches luckyrandomchests as a command name or one of its
		// aliases, so it reaches the same onCommand; without permission the answer is Unknown
		// command and the chest stays unclaimed.
		server.dispatchCommand(player, "luckyrandomchests claim");
		assertEquals("§cUnknown command.", lastMessage());
		assertTrue(main.actualChestData.containsKey("world"));
	}

	@Test
	void claimReportsAnItemIdThatIsNoMaterial() {
		main.getConfig().set("items.diamond.id", "NOT_A_MATERIAL");
		Inventory chest = claimDiamonds();
		// An id that is no Material must be reported with the fatal #004 line and leave the chest
		// empty.
		assertTrue(player.getMessages().contains("Error: fatal #004"));
		assertTrue(filledSlots(chest).isEmpty());
	}

	@Test
	void clickingARecordedSlotRunsItsCommandsOnceAndRemovesTheItem() {
		Inventory chest = claimDiamonds();
		player.openInventory(chest);
		int slot = filledSlots(chest).get(0);
		// Clicking a recorded slot must return false, empty the slot and run its give command once
		// for the clicking player.
		assertFalse(player.click(slot));
		assertNull(chest.getItem(slot));
		assertEquals(1, server.getDispatched().stream().filter("give Steve diamond 1"::equals).count());

		chest.setItem(slot, new ItemStack(Material.DIAMOND));
		// A new diamond in the same slot gives a true click and no second give, so a slot's
		// commands run only once.
		assertTrue(player.click(slot));
		assertEquals(1, server.getDispatched().stream().filter("give Steve diamond 1"::equals).count());
	}

	@Test
	void closingTheClaimedChestRemovesIt() {
		Inventory chest = claimDiamonds();
		Location at = chest.getLocation();
		world.getBlockAt(3, 65, 3).setType(Material.CHEST);
		// Opening and closing a plain chest must leave the claimed chest and the player's messages
		// as they were.
		player.openInventory(((Chest) world.getBlockAt(3, 65, 3).getState()).getInventory());
		player.closeInventory();
		assertEquals("§aYou claimed the lucky chest!", lastMessage());
		assertEquals(Material.CHEST, at.getBlock().getType());
		// Closing the claimed chest turns its block to air, empties the inventory still held here
		// and drops temp.world from the config.
		player.openInventory(chest);
		player.closeInventory();
		assertEquals(Material.AIR, at.getBlock().getType());
		assertTrue(filledSlots(chest).isEmpty());
		assertNull(main.getConfig().getConfigurationSection("temp.world"));
	}

	@Test
	void disableRemovesActiveAndClaimedChests() {
		World nether = server.createWorld("nether", 64);
		server.addPlayer("Alex", new Location(nether, 0.5, 65, 0.5));
		// Here settings.worlds is a list; it is set before claimDiamonds enables the plug-in, so
		// nether gets its own chest near Alex.
		main.getConfig().set("settings.worlds", List.of("world", "nether"));
		Location claimed = claimDiamonds().getLocation();
		Location active = main.actualChestData.get("nether");
		server.getPluginManager().disablePlugin(main);
		assertEquals(Material.AIR, claimed.getBlock().getType());
		assertEquals(Material.AIR, active.getBlock().getType());
		// §4 is ChatColor.DARK_RED; only the last console line is checked.
		assertEquals("§4Plugin stopped.", server.getConsoleSender().getMessages().get(server.getConsoleSender().getMessages().size() - 1));
	}

	@Test
	void aColumnOfOnlyAirGetsNoChestAndNoNote() {
		// A world made with ground height 0, where Steve stands; the test expects no chest and no
		// dispatched line at all, not even a nobody note.
		World empty = server.createWorld("void", 0);
		player.teleport(new Location(empty, 0.5, 1, 0.5));
		main.getConfig().set("settings.worlds", List.of("void"));
		enableAndTick();
		assertTrue(empty.findBlocks(Material.CHEST).isEmpty());
		assertTrue(server.getDispatched().isEmpty());
	}

	@Test
	void weightedPickFollowsTheWeightsAndNeverPicksAZeroWeight() {
		RandomCollection<String> items = new RandomCollection<>();
		// Weights 1, 0 and 3 total 4, so common is expected 3 times in 4, and the zero weight is
		// never returned.
		items.add(1, "rare");
		items.add(0, "never");
		items.add(3, "common");
		int common = 0;
		for (int i = 0; i < 4000; i++) {
			String item = items.next();
			assertTrue(Set.of("rare", "common").contains(item));
			common += item.equals("common") ? 1 : 0;
		}
		// The expected count is 4000 × 3/4 = 3000, with a standard deviation of about 27
		// (sqrt(4000 × 0.75 × 0.25)), so the ±200 window almost never fails by chance.
		assertTrue(common > 2800 && common < 3200, "common " + common);
	}
}
