/*
 * Spawns one loot chest per configured world on a repeating timer and lets players claim it with a
 * command that fills it with weighted random items. Each timer run removes the previous chest and
 * picks a new spot, either around a random player in that world or anywhere inside a fixed
 * coordinate range. It then places the chest on or above the highest solid block and dispatches
 * the announcement commands. Per-world state lives in maps keyed by world name: the waiting chest,
 * the claimed chest, and the locations claimed since the last run. The listeners read those maps
 * to block opening an unclaimed chest, to run item commands recorded under the temp config section
 * when a slot is clicked, and to delete the claimed chest once its inventory is closed.
 */
package org.talvirio.luckyrandomchests;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.BlockIterator;
import org.talvirio.luckyrandombox.utils.RandomCollection;

public class Main extends JavaPlugin implements Listener{
	Integer closed = 0;
	List<String> worldsList = new ArrayList<String>();
	/**
	 * World name to the location of the chest placed by the timer that has not been claimed yet;
	 * an entry is replaced on each placement and removed when the chest is claimed.
	 */
	HashMap<String, Location> actualChestData = new HashMap<String, Location>();
	/**
	 * Chest locations claimed since the last timer run; the timer empties it at the end of every
	 * run, and invClick only reacts inside chests listed here.
	 */
	List<Location> openedList = new ArrayList<Location>();
	/**
	 * World name to the location of the most recently claimed chest, which invOpen and onInteract
	 * let players open and invClose deletes.
	 */
	HashMap<String, Location> openedChestList = new HashMap<String, Location>();
	/**
	 * Task id returned by the scheduler, kept so the reload command can cancel the running timer
	 * before starting a new one.
	 */
	Integer scheduler;
	Integer scheduleTicks;
	HashMap<String, Inventory> copyOfChest = new HashMap<String, Inventory>();
	HashMap<String, Inventory> perWorldInv = new HashMap<String, Inventory>();
	/**
	 * Staging inventory that the claim command fills slot by slot, copies into the real chest, and
	 * then clears for the next claim; its size and title come from settings.chestSize and
	 * settings.chestName.
	 */
	Inventory myInventory = Bukkit.createInventory(null, this.getConfig().getInt("settings.chestSize"), ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.chestName")));
	
	
	@Override
	public void onEnable() {
		File f = new File(this.getDataFolder(), "config.yml");
		if (f.exists() == true) {
			this.saveConfig();
		} else {
			// With no config file on disk, copying the defaults before saving writes the bundled
			// default settings into the data folder.
			this.getConfig().options().copyDefaults(true);
			this.saveConfig();
		}
		
		for (String world : this.getConfig().getStringList("settings.worlds")) {
			this.worldsList.add(world);
		}
		
		
		// The timer is configured in seconds and the scheduler counts ticks at 20 per second, so a
		// timer of 300 gives a period of 6000 ticks.
		this.scheduleTicks = Integer.parseInt(this.getConfig().getString("settings.timer")) *  (20);
		
		this.getServer().getPluginManager().registerEvents(this, this);
		startScheduler();
		this.getServer().getConsoleSender().sendMessage(ChatColor.DARK_GREEN + "Plugin started.");
	}
	
	@Override
	public void onDisable() {
		// Removes both the waiting and the claimed chest of every configured world, clearing each
		// inventory before the block becomes air. An exception, such as the stored block no longer
		// being a chest, skips that world.
		for (String world : this.getConfig().getConfigurationSection("settings.worlds").getKeys(false)) {
			try {
				if (this.actualChestData.containsKey(world)) {
					Location oldChest = this.actualChestData.get(world);
					Chest chest = (Chest) oldChest.getBlock().getState();
					chest.getInventory().clear();
					oldChest.getBlock().setType(Material.AIR);
				}
				
				if (this.openedChestList.containsKey(world)) {
					Location oldChest = this.openedChestList.get(world);
					Chest chest = (Chest) oldChest.getBlock().getState();
					chest.getInventory().clear();
					oldChest.getBlock().setType(Material.AIR);
				}
			} catch (Exception e) {
				
			}
		}
		
		this.getServer().getConsoleSender().sendMessage(ChatColor.DARK_RED + "Plugin stopped.");
	}
	
	public void startScheduler() {
		// Runs on the main thread with no initial delay, so the first chest appears as soon as the
		// task starts and then once per scheduleTicks.
		this.scheduler = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			
			@Override
			public void run() {
				
				// Drops every pending per-slot item command from the previous period and persists
				// that.
				getConfig().set("temp", null);
				saveConfig();
				
				List<Player> players = new ArrayList<Player>();
				
				Boolean dependsOnPlayers = true;
				
				
				
				
				// Chest location
				for (String world : getConfig().getConfigurationSection("settings.worlds").getKeys(false)) {
					try {
					// Disabled worlds are skipped; any failure reading the flag also skips the
					// world.
					if (!getConfig().getBoolean("settings.worlds." + world + ".enabled")) continue;
					} catch (Exception e) {
						continue;
					}
					
					// Does it depend on players
					if (getConfig().contains("settings.worlds." + world + ".dependsOnPlayers")) {
						dependsOnPlayers = getConfig().getBoolean("settings.worlds." + world + ".dependsOnPlayers");
						
						
						// Get rid of old chests
						try {
							if (actualChestData.containsKey(world)) {
								Location oldChest = actualChestData.get(world);
								Chest chest = (Chest) oldChest.getBlock().getState();
								chest.getInventory().clear();
								oldChest.getBlock().setType(Material.AIR);
							}
							
							if (openedChestList.containsKey(world)) {
								Location oldChest = openedChestList.get(world);
								Chest chest = (Chest) oldChest.getBlock().getState();
								chest.getInventory().clear();
								oldChest.getBlock().setType(Material.AIR);
							}
						} catch (Exception e) {
							
						}
						
						if (dependsOnPlayers) {
							
							// Get players in this world
							players.clear();
							for (Player player : Bukkit.getOnlinePlayers()) {
								// World names are matched without regard to case.
								if (player.getWorld().getName().equalsIgnoreCase(world)) {
									players.add(player);
								}
							}
							
							Integer playersLength = players.size();
							
							getServer().getConsoleSender().sendMessage(ChatColor.DARK_GREEN + "playersLength=" + playersLength);
							// With nobody in the world, the nobody_online commands are dispatched
							// with %world% filled in only when both the per-world and the global
							// broadcast switches are on. No chest is placed this run.
							if (players.size() == 0) {
								if (getConfig().getBoolean("settings.worlds." + world + ".nobody_online_commands")) {
								for (String command : getConfig().getStringList("settings.nobody_online")) {
									if (getConfig().getBoolean("settings.nobody_broadcast")) {
								command = command.replaceAll("%world%", world);
								getServer().dispatchCommand(getServer().getConsoleSender(), command);
									}
							}
								}
								continue;
							}
							
							// Yields 1 to n inclusive: with 3 players, a random value of 0.7 gives
							// 1 + 2 = 3, which selects index 2 below.
							int playerToSelect = 1 + (int)(Math.random() * ((playersLength - 1) + 1));
							getServer().getConsoleSender().sendMessage(ChatColor.DARK_GREEN + "playerToSelect=" + playerToSelect);
							Player player = players.get(playerToSelect - 1);
							Integer playerX = player.getLocation().getBlockX();
							Integer playerZ = player.getLocation().getBlockZ();
							
							
							// Both ranges are read as strings and parsed, so a missing or
							// non-numeric value throws here and ends the run.
							Integer min = Integer.parseInt(getConfig().getString("settings.worlds." + world + ".dependsOnPlayersMinRange"));
							Integer max = Integer.parseInt(getConfig().getString("settings.worlds." + world + ".dependsOnPlayersMaxRange"));

							
							// A 0 or 1 coin flip that chooses whether the X offset is added to or
							// subtracted from the player's coordinate.
							int decideX = 0 + (int)(Math.random() * ((1 - 0) + 1));
							 Integer randomX;
							if (decideX == 1) {
								// An offset from the player: with min 100, max 500 and playerX 50
								// it gives 151 to 550, and the coin flip above puts it on the
								// negative side half the time.
								randomX = playerX + min + (int)(Math.random() * (max - min) + 1);
							} else if (decideX == 0) {
								// The cast covers only the product, so the offset runs from min +
								// 1 to max. With min 100, max 500 and playerX 50, X lands between
								// -450 and -51.
								randomX = min + (int)(Math.random() * (max - min) + 1);
								randomX = playerX - randomX;	
							} else {
								getServer().getConsoleSender().sendMessage("Error: fatal #002.");
								randomX = 0;
							}
							
							
							
							// Z uses the same scheme as X with its own coin flip, so the chest can
							// land in any of the four quadrants around the player.
							int decideZ = 0 + (int)(Math.random() * ((1 - 0) + 1));
							Integer randomZ;
							if (decideZ == 1) {
								randomZ = playerZ + min + (int)(Math.random() * (max - min) + 1);
							} else if (decideZ == 0) {
								randomZ = min + (int)(Math.random() * (max - min) + 1);
								randomZ = playerZ - randomZ;
							} else {
							 getServer().getConsoleSender().sendMessage("Error: fatal #001");
							 randomZ = 0;
							}
							 
							
						
							
							// Scans down from height 255 to 1 for the first block that is not air.
							// The chest goes one block above it, and if the whole column is air no
							// chest is placed this run.
							for (int i = 255; i > 0; i--) {
								Location cord = new Location(Bukkit.getWorld(world), randomX, i, randomZ);
								if (cord.getBlock().getType() != Material.AIR) {
									Integer randomY = i;
									randomY += 1;
									
									if (actualChestData.containsKey(world)) actualChestData.remove(world);
									
									if (getConfig().getBoolean("settings.worlds." + world + ".onGround")) {
									Location loc = new Location(Bukkit.getWorld(world), randomX, randomY, randomZ);
									actualChestData.put(world, loc);
									loc.getBlock().setType(Material.CHEST);
									} else {
										// When the chest is not placed on the ground, it is lifted
										// by 1 to 255 - y blocks, so it floats anywhere up to
										// height 255. A surface block at 63 gives y 64 and a final
										// height of 65 to 255.
										randomY += (int)(Math.random() * (255 - randomY) + 1);
										Location loc = new Location(Bukkit.getWorld(world), randomX, randomY, randomZ);
										actualChestData.put(world, loc);
										loc.getBlock().setType(Material.CHEST);
									}
									
									
									// A noteStyle of global or local selects the matching command
									// list; any other value announces nothing. The placeholders
									// are filled in and each command runs as the console.
									if (getConfig().getString("settings.worlds." + world + ".noteStyle").equalsIgnoreCase("global")) {
									for (String command : getConfig().getStringList("settings.notes_global")) {
										command = command.replaceAll("%x%", randomX.toString());
										command = command.replaceAll("%y%", randomY.toString());
										command = command.replaceAll("%z%", randomZ.toString());
										command = command.replaceAll("%world%", world);
										getServer().dispatchCommand(getServer().getConsoleSender(), command);
									}
									
									} else {
									if (getConfig().getString("settings.worlds." + world + ".noteStyle").equalsIgnoreCase("local")) {
									for (String command : getConfig().getStringList("settings.notes_local")) {
										command = command.replaceAll("%x%", randomX.toString());
										command = command.replaceAll("%y%", randomY.toString());
										command = command.replaceAll("%z%", randomZ.toString());
										command = command.replaceAll("%world%", world);
										getServer().dispatchCommand(getServer().getConsoleSender(), command);
									}
									}
									}
									
									// Only the first solid block found is used, so each world gets
									// at most one chest per run.
									break;
								}
							}
						
							} else {
								
						// Get random chest location
						Integer min = getConfig().getInt("settings.worlds." + world + ".dependsNotOnPlayersMinRange");
						// Read with getInt, so missing keys count as 0. These are absolute world
						// coordinates rather than offsets from a player.
						Integer max = getConfig().getInt("settings.worlds." + world + ".dependsNotOnPlayersMaxRange");
						
						// Inclusive range: with min -1000 and max 1000 each axis falls anywhere
						// from -1000 to 1000, and X and Z are drawn independently.
						int xCoord = min + (int) (Math.random() * ((max - min) + 1));
						int zCoord = min + (int) (Math.random() * ((max - min) + 1));
					
						// Same top-down surface scan as in the player branch, also placing at most
						// one chest.
						for (int i = 255; i > 0; i--) {
							Location cord = new Location(Bukkit.getWorld(world), xCoord, i, zCoord);
							if (cord.getBlock().getType() != Material.AIR) {
								Integer yCoord = i;
								yCoord += 1;
								
								if (actualChestData.containsKey(world)) actualChestData.remove(world);
								
								if (getConfig().getBoolean("settings.worlds." + world + ".onGround")) {
								Location loc = new Location(Bukkit.getWorld(world), xCoord, yCoord, zCoord);
								actualChestData.put(world, loc);
								loc.getBlock().setType(Material.CHEST);
								} else {
									yCoord += (int)(Math.random() * (255 - yCoord) + 1);
									Location loc = new Location(Bukkit.getWorld(world), xCoord, yCoord, zCoord);
									actualChestData.put(world, loc);
									loc.getBlock().setType(Material.CHEST);
								}
								
								// Announce it
								if (getConfig().getString("settings.worlds." + world + ".noteStyle").equalsIgnoreCase("global")) {
								for (String command : getConfig().getStringList("settings.notes_global")) {
									command = command.replaceAll("%x%", Integer.toString(xCoord));
									command = command.replaceAll("%y%", Integer.toString(yCoord));
									command = command.replaceAll("%z%", Integer.toString(zCoord));
									command = command.replaceAll("%world%", world);
									getServer().dispatchCommand(getServer().getConsoleSender(), command);
								}
								} else { 
								if (getConfig().getString("settings.worlds." + world + ".noteStyle").equalsIgnoreCase("local")) {
								for (String command : getConfig().getStringList("settings.notes_local")) {
									command = command.replaceAll("%x%", Integer.toString(xCoord));
									command = command.replaceAll("%y%", Integer.toString(yCoord));
									command = command.replaceAll("%z%", Integer.toString(zCoord));
									command = command.replaceAll("%world%", world);
									getServer().dispatchCommand(getServer().getConsoleSender(), command);
								}
								}
								}
								break;
							}
						}
						
								
					}
					
				}
				
				// Refresh table
				openedList.clear();
			}
			}
			
		}, 0, this.scheduleTicks);
	}
	
/**
 * At HIGHEST priority this decides last before monitors whether a chest opens in a configured
 * world. The waiting chest is refused with the chest_locked message unless its location is in
 * openedList, so it has to be claimed by command first. The claimed chest is explicitly
 * uncancelled, overriding lower-priority listeners that cancelled the open.
 */
@EventHandler(priority = EventPriority.HIGHEST)
public void invOpen(InventoryOpenEvent event) {
	Player player = (Player) event.getPlayer();
	String world = player.getWorld().getName();
	Inventory chestOpen = event.getInventory();
	
	if (this.getConfig().getConfigurationSection("settings.worlds").getKeys(false).contains(world)) {
	if (chestOpen.getType() == InventoryType.CHEST) {
		try {
		if (chestOpen.getLocation() != null) {
			Integer chestX = chestOpen.getLocation().getBlockX();
			Integer chestY = chestOpen.getLocation().getBlockY();
			Integer chestZ = chestOpen.getLocation().getBlockZ();
			// Rebuilt from whole block coordinates so it equals the stored locations, which were
			// built the same way.
			Location chestLocation = new Location(chestOpen.getLocation().getWorld(), chestX, chestY, chestZ);
			
			if (chestLocation.equals(this.actualChestData.get(world))) {
				if (!this.openedList.contains(chestLocation)) {
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.chest_locked")));
				event.setCancelled(true);
				}
				} else {
					if (chestLocation.equals(this.openedChestList.get(world))) {	
					event.setCancelled(false);
					}
				}
			
			}
	} catch (Exception e) {
		player.sendMessage(ChatColor.translateAlternateColorCodes('&', "Error: fatal #003"));
		this.getServer().getConsoleSender().sendMessage(e.getMessage());
		player.sendMessage("There was an error on: INVENTORY OPEN EVENT. Error printed into the console.");
	}
	
	}
	
	}

}

/**
 * For a player, claim fills the chest the player is looking at and reload restarts the timer with
 * fresh settings; the console only gets the bc broadcast. Every path returns true, so the server
 * never prints the command's usage text.
 */
@Override
public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
	
	if (sender instanceof Player) {
		Player player = (Player) sender;
		String world = player.getWorld().getName();
		
		if (args.length > 0) {
			// The player needs either the permission or operator status. A claim attempt without
			// either falls through to the reload check and ends with the unknown message.
			if ((args[0].equalsIgnoreCase("claim") && player.hasPermission("luckyrandomchests.claim")) || (args[0].equalsIgnoreCase("claim") && player.isOp())) {
				// Steps along the player's line of sight past air to the first solid block. If the
				// iterator runs out, lastBlock is the last block it returned.
				BlockIterator iter = new BlockIterator(player);
				Block lastBlock = iter.next();
				while (iter.hasNext()) {
				    lastBlock = iter.next();
				    if (lastBlock.getType() == Material.AIR) {
				        continue;
				    }
				    break;
				}
				
				Integer blockX = lastBlock.getLocation().getBlockX();
				Integer blockY = lastBlock.getLocation().getBlockY();
				Integer blockZ = lastBlock.getLocation().getBlockZ();
				
				World blockWorld = lastBlock.getLocation().getWorld();
				
				Location blockLocation = new Location(blockWorld, blockX, blockY, blockZ);
				
				// The block must be a chest and this world must have a waiting chest; the location
				// check that follows tells a non-plugin chest apart from the waiting one.
				if (lastBlock.getType() == Material.CHEST && this.actualChestData.containsKey(world)) {
				
				if (blockLocation.equals(this.actualChestData.get(world))) {
				
				if (this.openedList.contains(blockLocation)) {
				
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.chest_locked")));

				}
				
			 Random random = new Random();
			 
			 // Random.nextInt throws when its bound is not positive. The draw is 0 to
			 // maximumSlotsSet - 1, and the loop below makes two more attempts than that, so a
			 // setting of 5 gives 2 to 6 attempts.
			 int countsOfSlots = random.nextInt(Integer.parseInt(this.getConfig().getString("settings.maximumSlotsSet")));
			 
			 for (int i = 0; i <= countsOfSlots + 1; i++) {
					Random randomSlotRandom = new Random();
					// Every attempt picks a slot from 0 to chestSize - 1. An already filled slot
					// makes the attempt add nothing, so chests often hold fewer items than
					// attempts.
					int randomSlot = randomSlotRandom.nextInt(Integer.parseInt(this.getConfig().getString("settings.chestSize")));
					if (this.myInventory.getItem(randomSlot) == null) {
						
						// Get random item from the list
						RandomCollection<String> items = new RandomCollection<String>();
						
						// The weighted collection is rebuilt on each attempt from every key under
						// items, using each key's probability, and next() supplies the item key
						// used below.
						for (String configItem : this.getConfig().getConfigurationSection("items").getKeys(false)) {
							items.add(this.getConfig().getDouble("items." + configItem + ".probability"), configItem);
						
						}
							
							String item = items.next();
							
							try {
							String itemID = this.getConfig().getString("items." + item + ".id");
							// The id must be the exact name of a Material constant. Otherwise
							// valueOf throws IllegalArgumentException, which the catch below
							// reports to the player.
							Material itemMaterial = Material.valueOf(itemID);
							ItemStack itemStack = new ItemStack(itemMaterial);

							ItemMeta itemStackMeta = itemStack.getItemMeta();
							
							if (this.getConfig().contains("items." + item + ".display_name")) {
								String itemName = this.getConfig().getString("items." + item + ".display_name");
								itemStackMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', itemName));
							}
							
							List<String> itemLore = new ArrayList<String>();
							
							for (String loreLine : this.getConfig().getStringList("items." + item + ".lore")) {
								loreLine = ChatColor.translateAlternateColorCodes('&', loreLine);
								itemLore.add(loreLine);
							}
							
							itemStackMeta.setLore(itemLore);
							
							Integer min = this.getConfig().getInt("items." + item + ".amount_min");
							Integer max = this.getConfig().getInt("items." + item + ".amount_max");
							
							// Inclusive amount range: amount_min 2 and amount_max 4 gives 2, 3 or
							// 4.
							int itemAmount = min + (int) (Math.random() * ((max - min) + 1));
							
							itemStack.setItemMeta(itemStackMeta);
							
							// One item goes into the chosen slot and the rest are added one at a
							// time. addItem tops up matching stacks first, so stackable items
							// usually gather in that slot, while unstackable ones spill into other
							// empty slots.
							myInventory.setItem(randomSlot, itemStack);

							
							for (int itemTimes = 0; itemTimes < itemAmount - 1; itemTimes++) {
								myInventory.addItem(itemStack);
							}
							} catch (IllegalArgumentException e) {
								player.sendMessage(ChatColor.translateAlternateColorCodes('&', "Error: fatal #004"));
								player.sendMessage(item + " couldn't get translatet into an item. Wrong ID?");
							}

							try {
								// For items that have commands, the item key is recorded under
								// this world and slot so invClick can run them when the slot is
								// clicked.
								if (this.getConfig().contains("items." + item + ".commands")) {
									this.getConfig().set("temp." + world + "." + randomSlot + ".item", item);
									this.saveConfig();
								}
							} catch (Exception e) {
								
							}
							
							
						}
			 }
			 
			 World playerWorld = player.getWorld();
			
			Location locOfChest = lastBlock.getLocation();
			Chest chest = (Chest) locOfChest.getBlock().getState();
			
			// Fill chest
			chest.getInventory().setContents(myInventory.getContents());
	                
			this.openedChestList.put(world, locOfChest);

				
			myInventory.clear();
			
				
				Location loc = new Location(playerWorld, blockX, blockY, blockZ);
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.chest_open")));
				// Marking the location as claimed and dropping the waiting entry changes how the
				// listeners treat this chest: invOpen now opens it as the claimed chest, and
				// invClick runs its slot commands.
				openedList.add(loc);
				this.actualChestData.remove(world);			
				return true;
				
				
			} else {
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.not_a_lrc")));
			    return true;
			}
				
		} else {
			
			// A chest here means either another chest or a world with no waiting chest; anything
			// else gets the no_chest message.
			if (lastBlock.getType() == Material.CHEST) {
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.not_active_lrc")));
			    return true;
			}
			
			player.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.no_chest")));
		    return true;
			
			
		}
				
			
			} else {
			if ((args[0].equalsIgnoreCase("reload") && player.hasPermission("luckyrandomchests.reload")) || (args[0].equalsIgnoreCase("reload") && player.isOp())) {
				
				// The old repeating task is cancelled before the config is reloaded and a new task
				// is started with the recomputed period. Since the new task has no delay, the
				// current chest is replaced at once.
				Bukkit.getScheduler().cancelTask(this.scheduler);
				
				this.reloadConfig();
				
				this.scheduleTicks = Integer.parseInt(this.getConfig().getString("settings.timer")) *  (20);
				
				startScheduler();
				
				player.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.reload")));
				
			} else {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.unknown")));
			}
			}
				
				} else {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.usage")));
				}
				
				return true;
			
		
		
	} else {
		// Is console
		
		if (args.length > 0) {
			
			// The console command bc <world> <text…> joins every argument after the world name
			// with single spaces, for example "bc world Chest nearby" sends "Chest nearby". It
			// goes to players whose world name matches exactly, case included, after the bc_prefix
			// with color codes translated.
			if (args[0].equalsIgnoreCase("bc") && args.length > 1) {
				String world = args[1];
				StringBuilder sb = new StringBuilder();
				for (int i = 2; i < args.length; i++) sb.append(args[i]).append(" ");
				String text = sb.toString().trim();
				for (Player playerOfWorld : Bukkit.getOnlinePlayers()) {
					if (playerOfWorld.getLocation().getWorld().getName().equals(world)) {
						playerOfWorld.sendMessage(ChatColor.translateAlternateColorCodes('&', this.getConfig().getString("settings.bc_prefix") + text));
					}
					
				}
			}
			
		}
		
		return true;		
	}
	
	
}

/**
 * A right-click on the waiting or claimed chest in a configured world is uncancelled at HIGHEST
 * priority, so lower-priority protection listeners don't stop the interaction.
 */
@EventHandler(priority = EventPriority.HIGHEST)
public void onInteract(PlayerInteractEvent event) {
     if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
        Player player = event.getPlayer();
        String world = player.getWorld().getName();
        
        if (this.getConfig().getConfigurationSection("settings.worlds").getKeys(false).contains(world)) {
        Location loc = event.getClickedBlock().getLocation();

        if (event.getClickedBlock().getBlockData().getMaterial() == Material.CHEST) {
           
        	if (loc.equals(this.actualChestData.get(world))) {
        		event.setCancelled(false);
        	} else if (loc.equals(this.openedChestList.get(world))) {
        		event.setCancelled(false);
        	}
        	
        }
      }
     }
}

/**
 * In a claimed chest, clicking a slot recorded under temp.<world> runs that item's commands as the
 * console with %player% filled in. The record is then deleted and saved, so each slot's commands
 * fire once.
 */
@EventHandler(priority = EventPriority.HIGHEST)
public void invClick(InventoryClickEvent event) {
	try {
		Player player = (Player) event.getWhoClicked();
		String world = event.getWhoClicked().getWorld().getName();
		// getClickedInventory is null for clicks outside the window, and the resulting exception
		// is swallowed like a missing temp section.
		if (this.openedList.contains(event.getClickedInventory().getLocation()) && !this.openedList.isEmpty()) {
		
		for (String configSlotStr : this.getConfig().getConfigurationSection("temp." + world).getKeys(false)) {
			
			Integer configSlotInt = Integer.parseInt(configSlotStr);
			if (event.getSlot() == configSlotInt) {
			
			String itemID = this.getConfig().getString("temp." + world + "." + configSlotStr + ".item");
			
			for (String command : this.getConfig().getStringList("items." + itemID + ".commands")) {
				command = command.replaceAll("%player%", player.getName());
				this.getServer().dispatchCommand(this.getServer().getConsoleSender(), command);
			}
			
			this.getConfig().set("temp." + world + "." + configSlotStr , null);
			this.saveConfig();
			
			try {
			// With remove_on_click set, the item is taken out of the slot and the click is
			// cancelled, so the player does not pick it up.
			if (this.getConfig().getBoolean("items." + itemID + ".remove_on_click")) {
				event.getInventory().setItem(configSlotInt, null);
				event.setCancelled(true);
			}
			} catch (Exception e) {}
			
			}
		}
		}

	} catch (Exception e) {}
}

/**
 * Closing the claimed chest of the player's world empties it, turns the block into air, and drops
 * that world's pending slot commands from the in-memory config, so the chest disappears as soon as
 * any viewer closes it. With no claimed chest the lookup is null, and the resulting exception is
 * swallowed.
 */
@EventHandler
public void invClose(InventoryCloseEvent event) {
	try {
		Player player = (Player) event.getPlayer();
		String world = player.getWorld().getName();
		
		Location chestOpenedLoc = event.getInventory().getLocation();
		Location claimedChestLoc = this.openedChestList.get(world);
		if (claimedChestLoc.equals(chestOpenedLoc)) {
		Chest chest = (Chest) chestOpenedLoc.getBlock().getState();
		this.getConfig().set("temp." + world, null);
		chest.getInventory().clear();
		chestOpenedLoc.getBlock().setType(Material.AIR);
		}
		
	} catch (Exception e) {}
}
	

}
