/*
 * JUnit tests that drive the Main plug-in through the Server class, with per-world sections under
 * settings.worlds that choose enabling, placement near players or anywhere, placement on the
 * ground or in the air, and the style of the chest note. Each test builds a new server, world and
 * player, loads the plug-in, changes its config in memory, then enables it and advances the
 * scheduler. Results are read from blocks, from messages, from the command lines the server kept,
 * and from main's actualChestData and temp config section. Other tests cover claiming, reloading
 * the config file, a broadcast to one world's players, and how the plug-in acts on events that
 * another listener cancels.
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

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Chest;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
	/**
	 * JUnit gives each test a new empty folder as the server's plug-ins folder, so no test sees
	 * another's config.yml.
	 */
	@TempDir
	File plugins;
	Server server;
	World world;
	Player player;
	Main main;

	@BeforeEach
	void load() throws Exception {
		// The Server constructor makes this server Bukkit's static one, replacing the one from the
		// previous test.
		server = new Server(plugins);
		world = server.createWorld("world", 64);
		player = server.addPlayer("Steve", new Location(world, 0.5, 65, 0.5));
		main = (Main) server.getPluginManager().loadPlugin();
	}

	private void enableAndTick() {
		// The first timed cycle runs on the first tick after enabling.
		server.getPluginManager().enablePlugin(main);
		server.getScheduler().tick(1);
	}

	private void set(String path, Object value) {
		// Writes to main's config in memory; tests call it before enabling or between timer
		// cycles, and the next cycle uses the new value.
		main.getConfig().set(path, value);
	}

	private void lookDownAt(Location at) {
		// Stands the player at the centre of the block above with pitch 90, looking straight down,
		// so lrc claim finds the given block targeted.
		player.teleport(new Location(at.getWorld(), at.getX() + 0.5, at.getY() + 1, at.getZ() + 0.5, 0, 90));
	}

	private String lastMessage() {
		// Throws IndexOutOfBoundsException while the player has no messages.
		return player.getMessages().get(player.getMessages().size() - 1);
	}

	private long notes() {
		// Counts chest notes in the default style: they are lrc bc world lines, which
		// Server.dispatchCommand both records and routes to the plug-in's onCommand.
		return server.getDispatched().stream().filter(line -> line.startsWith("lrc bc world ")).count();
	}

	/** Claims the active chest as an operator. */
	private Inventory claim() {
		Location at = main.actualChestData.get("world");
		lookDownAt(at);
		// Operator status gives the claim permission.
		player.setOp(true);
		server.dispatchCommand(player, "lrc claim");
		// The inventory is read from the block after the claim, so it already holds what the claim
		// put in.
		return ((Chest) at.getBlock().getState()).getInventory();
	}

	/** Only the diamond (commands, remove_on_click) can be picked. */
	private Inventory claimDiamonds() {
		set("items.gold.probability", 0);
		set("items.iron.probability", 0);
		enableAndTick();
		return claim();
	}

	private List<Integer> filledSlots(Inventory inventory) {
		List<Integer> slots = new ArrayList<>();
		// A single chest has 27 slots; empty slots read as null and are left out.
		for (int slot = 0; slot < 27; slot++) {
			if (inventory.getItem(slot) != null) {
				slots.add(slot);
			}
		}
		return slots;
	}

	/** A second world section whose chest goes at 50 65 50 whoever is online. */
	private void addWorldAnywhere(String name) {
		set("settings.worlds." + name + ".enabled", true);
		set("settings.worlds." + name + ".dependsOnPlayers", false);
		set("settings.worlds." + name + ".dependsNotOnPlayersMinRange", 50);
		set("settings.worlds." + name + ".dependsNotOnPlayersMaxRange", 50);
		set("settings.worlds." + name + ".onGround", true);
		set("settings.worlds." + name + ".noteStyle", "global");
	}

	@Test
	void enableCopiesDefaultsAndStartsTheTimerFromItsSeconds() throws Exception {
		set("settings.timer", 10);
		// With timer set to 10 beforehand, cycles come 200 ticks apart, 10 seconds at 20 ticks per
		// second.
		server.getPluginManager().enablePlugin(main);
		// Defaults such as the IRON_INGOT item must be in config.yml after enabling.
		assertTrue(Files.readString(new File(plugins, "LuckyRandomChests/config.yml").toPath()).contains("IRON_INGOT"));
		assertEquals(List.of("§2Plugin started."), server.getConsoleSender().getMessages());
		server.getScheduler().tick(1);
		assertEquals(1, notes());
		// The count stays 1 through tick 200 and becomes 2 on tick 201, exactly 200 ticks after
		// the first note.
		server.getScheduler().tick(199);
		assertEquals(1, notes());
		server.getScheduler().tick(1);
		assertEquals(2, notes());
	}

	@Test
	void enableKeepsAnExistingConfigFileAsItIs() throws Exception {
		File config = new File(plugins, "LuckyRandomChests/config.yml");
		config.getParentFile().mkdirs();
		// A file holding only the timer setting; reloadConfig loads it into main's config before
		// enabling.
		Files.writeString(config.toPath(), "settings:\n  timer: 10\n");
		main.reloadConfig();
		server.getPluginManager().enablePlugin(main);
		// Enabling must leave an existing file exactly as written, adding no defaults.
		assertEquals("settings:\n  timer: 10\n", Files.readString(config.toPath()));
	}

	@Test
	void timedChestNearAPlayerFollowsOnGroundAndNoteStyle() {
		enableAndTick();
		Location at = main.actualChestData.get("world");
		// With onGround on by default, the chest stands at y 65 in a world created with ground
		// height 64.
		assertEquals(65, at.getBlockY());
		// Offsets from Steve's block 0 must now be 11 to 20 on each axis, so x 11 or -20 passes
		// and 10 fails.
		assertTrue(Math.abs(at.getBlockX()) >= 11 && Math.abs(at.getBlockX()) <= 20, "x " + at.getBlockX());
		assertTrue(Math.abs(at.getBlockZ()) >= 11 && Math.abs(at.getBlockZ()) <= 20, "z " + at.getBlockZ());
		String where = at.getBlockX() + " 65 " + at.getBlockZ() + "!";
		// Steve, the only player in world, gets the lrc bc note with the [LuckyChest] prefix and
		// &e turned into §e.
		assertTrue(server.getDispatched().contains("lrc bc world &eA lucky chest appeared at " + where));
		assertEquals("§6[LuckyChest] §r§eA lucky chest appeared at " + where, lastMessage());

		set("settings.worlds.world.onGround", false);
		set("settings.worlds.world.noteStyle", "global");
		// The block coordinates become 1000 and floor(-999.5) = -1000.
		player.teleport(new Location(world, 1000.5, 65, -999.5));
		server.getScheduler().tick(6000);
		at = main.actualChestData.get("world");
		assertTrue(Math.abs(at.getBlockX() - 1000) >= 11 && Math.abs(at.getBlockX() - 1000) <= 20, "x " + at.getBlockX());
		assertTrue(Math.abs(at.getBlockZ() + 1000) >= 11 && Math.abs(at.getBlockZ() + 1000) <= 20, "z " + at.getBlockZ());
		// Exactly one chest remains, and Location.equals also compares yaw and pitch, so at must
		// match the block's location in those too.
		assertEquals(List.of(at), world.findBlocks(Material.CHEST).stream().map(b -> b.getLocation()).toList());
		// With onGround off, the chest may be anywhere from y 66 up to 255.
		assertTrue(at.getBlockY() >= 66 && at.getBlockY() <= 255, "y " + at.getBlockY());
		// The global style sends a say line naming the world and all three coordinates.
		assertTrue(server.getDispatched().contains("say A lucky chest appeared in world at " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ() + "!"));

		set("settings.worlds.world.noteStyle", "none");
		// Clearing lets the check below see only the cycle that runs with noteStyle none.
		server.getDispatched().clear();
		server.getScheduler().tick(6000);
		// A cycle with noteStyle none still replaces the chest, keeping one, but dispatches
		// nothing.
		assertEquals(1, world.findBlocks(Material.CHEST).size());
		assertTrue(server.getDispatched().isEmpty());
	}

	@Test
	void timedChestAnywhereNeedsNoPlayerAndADisabledWorldGetsNothing() {
		// Steve leaves for another world, so world has no players for the whole test.
		player.teleport(new Location(server.createWorld("other", 64), 0, 65, 0));
		set("settings.worlds.world.enabled", false);
		set("settings.worlds.world.dependsOnPlayers", false);
		set("settings.worlds.world.dependsNotOnPlayersMinRange", 50);
		set("settings.worlds.world.dependsNotOnPlayersMaxRange", 50);
		enableAndTick();
		// While world is disabled, the first cycle places nothing and sends nothing.
		assertTrue(world.findBlocks(Material.CHEST).isEmpty());
		assertTrue(server.getDispatched().isEmpty());

		set("settings.worlds.world.enabled", true);
		server.getScheduler().tick(6000);
		// Minimum and maximum range 50, with dependsOnPlayers false, put the chest at exactly 50
		// 65 50, though nobody is in world.
		assertEquals(Material.CHEST, world.getBlockAt(50, 65, 50).getType());
		// The note is the only line in the record, since the disabled cycle dispatched nothing.
		assertEquals(List.of("lrc bc world &eA lucky chest appeared at 50 65 50!"), server.getDispatched());
	}

	@Test
	void nobodyOnlineCommandsNeedBothFlags() {
		player.teleport(new Location(server.createWorld("other", 64), 0, 65, 0));
		enableAndTick();
		// Both flags are on by default, so the nobody line goes out on the first cycle and no
		// chest is placed.
		assertEquals(List.of("say Nobody is in world, so no lucky chest spawned there."), server.getDispatched());
		assertTrue(world.findBlocks(Material.CHEST).isEmpty());

		set("settings.worlds.world.nobody_online_commands", false);
		server.getScheduler().tick(6000);
		set("settings.worlds.world.nobody_online_commands", true);
		set("settings.nobody_broadcast", false);
		server.getScheduler().tick(6000);
		// The next two cycles run first with the world's flag off, then with the global broadcast
		// off; the record staying at one line shows that either flag being off silences the nobody
		// line.
		assertEquals(1, server.getDispatched().size());
	}

	@Test
	void nobodyOnlineInAWorldAfterOneWithPlayersWithoutANote() {
		set("settings.worlds.world.noteStyle", "none");
		World empty = server.createWorld("empty", 64);
		set("settings.worlds.empty.enabled", true);
		set("settings.worlds.empty.dependsOnPlayers", true);
		set("settings.worlds.empty.dependsOnPlayersMinRange", 10);
		set("settings.worlds.empty.dependsOnPlayersMaxRange", 20);
		set("settings.worlds.empty.nobody_online_commands", true);
		enableAndTick();
		assertEquals(1, world.findBlocks(Material.CHEST).size());
		assertTrue(empty.findBlocks(Material.CHEST).isEmpty());
		// The only line is the nobody note for empty, so world's chest was placed without a note
		// and the cycle still went on to empty.
		assertEquals(List.of("say Nobody is in empty, so no lucky chest spawned there."), server.getDispatched());
	}

	@Test
	void activeChestIsLockedAndTheClaimedOneOpensDespiteAnEarlierCancel() {
		enableAndTick();
		Inventory chest = ((Chest) main.actualChestData.get("world").getBlock().getState()).getInventory();
		assertFalse(player.openInventory(chest));
		// The active lucky chest must refuse to open and send the lock notice.
		assertEquals("§cThis lucky chest is locked. Look at it and type /lrc claim.", lastMessage());

		// This listener cancels every InventoryOpenEvent from here on; the claimed chest must
		// still open, so the plug-in lets it through despite the cancel.
		server.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void cancel(InventoryOpenEvent event) {
				event.setCancelled(true);
			}
		}, main);
		assertTrue(player.openInventory(claim()));
	}

	@Test
	void claimFillsTheChestWithItemsWithoutADisplayNameAndRecordsCommandSlots() {
		set("items.diamond.probability", 0);
		set("items.gold.probability", 0);
		set("items.iron.amount_max", 2);
		set("settings.maximumSlotsSet", 1);
		// Only iron can be picked, at most 2 per attempt, with maximumSlotsSet 1 from the values
		// set above.
		enableAndTick();
		Inventory chest = claim();
		assertEquals("§aYou claimed the lucky chest!", lastMessage());
		int total = 0;
		for (int slot : filledSlots(chest)) {
			assertEquals(Material.IRON_INGOT, chest.getItem(slot).getType());
			// The iron item must carry no display name.
			assertNull(chest.getItem(slot).getItemMeta().getDisplayName());
			total += chest.getItem(slot).getAmount();
		}
		// maximumSlotsSet 1 gives two attempts of 2 iron each; an attempt on a filled slot adds nothing
		assertTrue(total == 2 || total == 4, "iron " + total);
		// getKeys is called on the section directly, so the test also needs temp.world to exist
		// after this claim, and each recorded slot must hold iron.
		for (String slot : main.getConfig().getConfigurationSection("temp.world").getKeys(false)) {
			assertEquals(Material.IRON_INGOT, chest.getItem(Integer.parseInt(slot)).getType());
		}
		assertTrue(player.openInventory(chest));
	}

	@Test
	void claimAnswersEachOtherCase() {
		player.setOp(true);
		server.getPluginManager().enablePlugin(main);
		// Steve targets no chest yet, so the target check answers first.
		server.dispatchCommand(player, "lrc claim");
		assertEquals("§cYou are not looking at a chest.", lastMessage());

		world.getBlockAt(3, 65, 3).setType(Material.CHEST);
		lookDownAt(new Location(world, 3, 65, 3));
		server.dispatchCommand(player, "lrc claim");
		assertEquals("§cThere is no lucky chest to claim in this world.", lastMessage());

		// After one tick the lucky chest stands 11 to 20 blocks away on each axis, so the plain
		// chest at 3 65 3 cannot be it.
		server.getScheduler().tick(1);
		server.dispatchCommand(player, "lrc claim");
		assertEquals("§cThis is not the lucky chest.", lastMessage());

		server.dispatchCommand(player, "lrc other");
		assertEquals("§cUnknown command.", lastMessage());
		server.dispatchCommand(player, "lrc");
		// The usage line now names reload as well.
		assertEquals("§eUsage: /lrc <claim|reload>", lastMessage());

		player.setOp(false);
		lookDownAt(main.actualChestData.get("world"));
		// Through the command name or an alias, a player without permission gets Unknown command,
		// and the chest stays active.
		server.dispatchCommand(player, "luckyrandomchests claim");
		assertEquals("§cUnknown command.", lastMessage());
		assertTrue(main.actualChestData.containsKey("world"));
	}

	@Test
	void claimReportsAnItemIdThatIsNoMaterial() {
		set("items.diamond.id", "NOT_A_MATERIAL");
		Inventory chest = claimDiamonds();
		assertTrue(player.getMessages().contains("Error: fatal #004"));
		// Besides the fatal #004 line, a second line must name the item key that failed.
		assertTrue(player.getMessages().contains("diamond couldn't get translatet into an item. Wrong ID?"));
		assertTrue(filledSlots(chest).isEmpty());
	}

	@Test
	void reloadReadsTheFileAndRestartsOneTimer() throws Exception {
		enableAndTick();
		File file = new File(plugins, "LuckyRandomChests/config.yml");
		// Edits the file on disk while the plug-in runs; lrc reload is expected to bring in the
		// new timer and reload message.
		YamlConfiguration changed = YamlConfiguration.loadConfiguration(file);
		changed.set("settings.timer", 10);
		changed.set("settings.reload", "&aDone");
		changed.save(file);

		server.dispatchCommand(player, "lrc reload");
		// Without the reload permission the answer is Unknown command.
		assertEquals("§cUnknown command.", lastMessage());
		player.addPermission("luckyrandomchests.reload");
		server.dispatchCommand(player, "lrc reload");
		// Two reloads in a row, then one note per 200 ticks below, show that a single timer is
		// left; a second timer would add notes.
		server.dispatchCommand(player, "lrc reload");
		// &aDone is shown as §aDone once colours are translated.
		assertEquals("§aDone", lastMessage());
		long before = notes();
		// The restarted timer fires on the next tick, then again 200 ticks later.
		server.getScheduler().tick(1);
		assertEquals(before + 1, notes());
		server.getScheduler().tick(199);
		assertEquals(before + 1, notes());
		server.getScheduler().tick(1);
		assertEquals(before + 2, notes());
	}

	@Test
	void consoleBroadcastReachesOnlyThePlayersOfThatWorld() {
		Player elsewhere = server.addPlayer("Alex", new Location(server.createWorld("other", 64), 0, 65, 0));
		server.getPluginManager().enablePlugin(main);
		// Enabled without a tick, so no chest note mixes into Steve's messages; the console's lrc
		// bc line reaches onCommand through the command routing.
		server.dispatchCommand(server.getConsoleSender(), "lrc bc world &aHello there");
		assertEquals(List.of("§6[LuckyChest] §r§aHello there"), player.getMessages());
		// Alex, in another world, gets nothing, so lrc bc world reaches only players in world.
		assertTrue(elsewhere.getMessages().isEmpty());
	}

	@Test
	void rightClickIsUncancelledOnlyOnThisWorldsChests() {
		enableAndTick();
		// Cancels every PlayerInteractEvent; a true right-click on the lucky chest shows the
		// plug-in lets that click through despite the cancel.
		server.getPluginManager().registerEvents(new Listener() {
			@EventHandler
			public void cancel(PlayerInteractEvent event) {
				event.setCancelled(true);
			}
		}, main);
		Location active = main.actualChestData.get("world");
		assertTrue(player.rightClick(active.getBlock()));
		world.getBlockAt(3, 65, 3).setType(Material.CHEST);
		// A plain chest stays cancelled, so only the plug-in's own chest is let through.
		assertFalse(player.rightClick(world.getBlockAt(3, 65, 3)));
		claim();
		// After the claim, a right-click on the same chest is still let through.
		assertTrue(player.rightClick(active.getBlock()));
	}

	@Test
	void clickingARecordedSlotRunsItsCommandsOnceAndRemovesTheItem() {
		Inventory chest = claimDiamonds();
		player.openInventory(chest);
		int slot = filledSlots(chest).get(0);
		// Clicking a recorded slot must return false, empty it and run its give command once for
		// the clicking player.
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
		player.openInventory(chest);
		player.closeInventory();
		// Closing the claimed chest turns its block to air, empties the inventory still held here
		// and drops temp.world.
		assertEquals(Material.AIR, at.getBlock().getType());
		assertTrue(filledSlots(chest).isEmpty());
		assertNull(main.getConfig().getConfigurationSection("temp.world"));
	}

	@Test
	void disableRemovesTheChestsOfEveryConfiguredWorld() {
		server.createWorld("nether", 64);
		// nether's chest goes at 50 65 50 whoever is online; claimDiamonds then enables the
		// plug-in and claims world's chest.
		addWorldAnywhere("nether");
		Location claimed = claimDiamonds().getLocation();
		assertEquals(Material.CHEST, server.getWorld("nether").getBlockAt(50, 65, 50).getType());
		server.getPluginManager().disablePlugin(main);
		assertEquals(Material.AIR, claimed.getBlock().getType());
		// Disabling must remove both the claimed chest in world and the active one in nether.
		assertEquals(Material.AIR, server.getWorld("nether").getBlockAt(50, 65, 50).getType());
		assertEquals("§4Plugin stopped.", server.getConsoleSender().getMessages().get(server.getConsoleSender().getMessages().size() - 1));
	}

	@Test
	void aColumnOfOnlyAirGetsNoChestAndNoNote() {
		set("settings.worlds.world.enabled", false);
		// A world made with ground height 0, the only enabled one; the test expects no chest and
		// no dispatched line, not even a note.
		World empty = server.createWorld("void", 0);
		addWorldAnywhere("void");
		enableAndTick();
		assertTrue(empty.findBlocks(Material.CHEST).isEmpty());
		assertTrue(server.getDispatched().isEmpty());
	}
}
