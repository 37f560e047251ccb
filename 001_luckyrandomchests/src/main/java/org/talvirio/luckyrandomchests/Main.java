/*
 * Spawns a lucky chest near a random player in each configured world on a repeating timer, keeps
 * it locked until a player with permission or OP looks at it and runs the claim subcommand, then
 * fills it with weighted random items from the config. Per-world state lives in shared maps: the
 * active chest location until it is claimed, the claimed chest location afterwards, and a list of
 * claimed locations that is cleared each cycle. At claim time, item keys that have commands are
 * recorded under temp.<world>.<slot> in the config so the click handler can run them. Closing the
 * claimed chest, each new cycle and shutdown all remove chests.
 */
package org.talvirio.luckyrandomchests;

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
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.BlockIterator;
import org.talvirio.luckyrandombox.utils.RandomCollection;

public class Main extends JavaPlugin implements Listener {
	Integer closed = 0;
	List<String> worldsList = new ArrayList<>();//Worlds list from config
	HashMap<String, Location> actualChestData = new HashMap<>();//Active (not yet claimed) chest per world
	List<Location> openedList = new ArrayList<>();//Claimed chest locations
	HashMap<String, Location> openedChestList = new HashMap<>();//Claimed chest per world
	HashMap<String, Inventory> perWorldInv = new HashMap<>();
	//Scratch inventory used to build the contents of a claimed chest
	Inventory myInventory = Bukkit.createInventory(null, getConfig().getInt("settings.chestSize"), ChatColor.translateAlternateColorCodes('&', getConfig().getString("settings.chestName")));
	
	
	/**
	 * Copies the default config values in before anything reads settings, registers this class as
	 * its own listener, then starts the spawn cycle.
	 */
	@Override
	public void onEnable() {
		//Config saving
		getConfig().options().copyDefaults(true);
		saveConfig();	

		// The world names are copied here, but the scheduler and onDisable read settings.worlds
		// from the config again on each pass.
		for (String world  : getConfig().getStringList("settings.worlds")) {			
			worldsList.add(world);
		}
		
		getServer().getPluginManager().registerEvents(this, this);

		startScheduler();
		getServer().getConsoleSender().sendMessage(ChatColor.DARK_GREEN + "Plugin started.");
	}

	@Override
	public void onDisable() {
		// Removes both the unclaimed and the claimed chest of each configured world. If the block
		// is no longer a chest, the cast throws, the exception is swallowed, and the rest of that
		// world's cleanup is skipped.
		for (String world  : getConfig().getStringList("settings.worlds")) {					
			try {
				if (actualChestData.containsKey(world)) {
	        		Location oldChest = actualChestData.get(world);
	    			Chest chest = (Chest)oldChest.getBlock().getState();
	    			chest.getInventory().clear();
	    			oldChest.getBlock().setType(Material.AIR);
				}
				if (openedChestList.containsKey(world)) {
        			Location oldChest = openedChestList.get(world);
        			Chest chest = (Chest)oldChest.getBlock().getState();
        			chest.getInventory().clear();
        			oldChest.getBlock().setType(Material.AIR);
				}
			} catch (Exception e) {
			}
		}
		getServer().getConsoleSender().sendMessage(ChatColor.DARK_RED + "Plugin stopped.");
	}

	public void startScheduler() {
		// With delay 0 the first cycle runs at once. The period is settings.timer times 20 ticks,
		// so a timer of 300 repeats every 6000 ticks.
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() { //Repeating task: loop through all worlds in config
			public void run() {
				Integer playersLength;
				Integer min;
				
				// Wipes the slot-to-item records of the previous cycle's chests, so clicks on a
				// new chest never run old commands.
				getConfig().set("temp", null);
				saveConfig();
				
				List<Player> players = new ArrayList<>();

				for (String world  : getConfig().getStringList("settings.worlds")) {					
					//Remove the previous chests of this world
					try {
						// Both of this world's previous chests are cleared and turned to air
						// before a new one is placed, so each world holds at most one chest from
						// this cycle.
						if (actualChestData.containsKey(world)) {
			        		Location oldChest = actualChestData.get(world);
			    			Chest chest = (Chest)oldChest.getBlock().getState();
			    			chest.getInventory().clear();
			    			oldChest.getBlock().setType(Material.AIR);
						}
						if (openedChestList.containsKey(world)) {
		        			Location oldChest = openedChestList.get(world);
		        			Chest chest = (Chest)oldChest.getBlock().getState();
		        			chest.getInventory().clear();
		        			oldChest.getBlock().setType(Material.AIR);
						}
					} catch (Exception e) {
					}
					players.clear();
					for (Player player : Bukkit.getOnlinePlayers()) {
						if (player.getWorld().getName().equalsIgnoreCase(world)) {
							players.add(player);
						}
					}
					playersLength = players.size();
					getServer().getConsoleSender().sendMessage(ChatColor.DARK_GREEN + "playersLength=" + playersLength);
					// With nobody in the world, the nobody_online commands run from the console
					// with %world% replaced, but only when nobody_broadcast is true, and no chest
					// is placed.
					if(players.size() == 0) {
						for(String command : getConfig().getStringList("settings.nobody_online")) {
							if (getConfig().getBoolean("settings.nobody_broadcast")) {
								command = command.replaceAll("%world%", world);
								getServer().dispatchCommand(getServer().getConsoleSender(), command);						}
						}
					}else {
						// Yields 1 to playersLength inclusive. With 3 players it gives 1, 2 or 3,
						// and the minus one below turns that into a list index.
						int playerToSelect = 1 + (int)(Math.random() * ((playersLength - 1) + 1));
						getServer().getConsoleSender().sendMessage(ChatColor.DARK_GREEN + "playerToSelect=" + playerToSelect);
						Player player = players.get(playerToSelect - 1);
						Integer playerX = player.getLocation().getBlockX();
						Integer playerZ = player.getLocation().getBlockZ();
						min = Integer.parseInt(getConfig().getString("settings.minRange"));//retrieve value from config as integer
						Integer randomX;Integer randomZ;
						// decideX is 0 or 1 with equal chance and only picks the side of the player.
						int decideX = 0 + (int)(Math.random() * ((1 - 0) + 1));
						if(decideX == 1) {
							// The offset from the player is drawn from min to xRange inclusive. With
							// min 100, playerX 50 and xRange 200, that is 150..250.
							randomX = playerX + min + (int)(Math.random() * ((Integer.parseInt(getConfig().getString("settings.xRange")) - min) + 1));
						}else if(decideX == 0) {
							// Same min to xRange distance, subtracted instead. With min 100,
							// playerX 50 and xRange 200, that gives -150..-50.
							randomX = min + (int)(Math.random() * ((Integer.parseInt(getConfig().getString("settings.xRange")) - min) + 1));
							randomX = playerX - randomX;//Negative direction
						}else {
							getServer().getConsoleSender().sendMessage("Error: fatal #002.");
							randomX = 0;
						}
						int decideZ = 0 + (int)(Math.random() * ((1 - 0) + 1));
						if(decideZ == 1) {
							// Z uses its own independent coin flip and zRange with the same min,
							// so the chest can land in any of four quadrants around the player.
							randomZ = playerZ + min + (int)(Math.random() * ((Integer.parseInt(getConfig().getString("settings.zRange")) - min) + 1));
						}else if(decideZ == 0) {
							randomZ = min + (int)(Math.random() * ((Integer.parseInt(getConfig().getString("settings.zRange")) - min) + 1));
							randomZ = playerZ - randomZ;//Negative direction
						}else {
							getServer().getConsoleSender().sendMessage("Error: fatal #001");
							randomZ = 0;
						}
						// Scans from y 255 down to 1. If the whole column is air, no chest is
						// placed this cycle and the notes commands do not run.
						for(int i = 255; i > 0; i--) {
							//From top to bottom find the first non-air block and place the chest on top of it.
							final Location destination = new Location(Bukkit.getWorld(world), randomX, i, randomZ);
							if(destination.getBlock().getType() != Material.AIR) {
								Integer randomY = i;
								randomY += 1;//Add 1 to place on top.
								Location loc =  new Location(Bukkit.getWorld(world), randomX, randomY, randomZ);
								loc.getBlock().setType(Material.CHEST);					
								
								//Store location data
								if (actualChestData.containsKey(world)) {
									actualChestData.remove(world);
					        	}
								// Replaces any stored active chest for this world, so invOpen and
								// claim only recognise the newest one.
								actualChestData.put(world, loc);
								
								// Each notes command is dispatched from the console with the chest
								// coordinates and world substituted, for example to announce where
								// the chest spawned.
								for(String command : getConfig().getStringList("settings.notes")) {
									command = command.replaceAll("%x%", randomX.toString());
									command = command.replaceAll("%y%", randomY.toString());
									command = command.replaceAll("%z%", randomZ.toString());
									command = command.replaceAll("%world%", world);
									getServer().dispatchCommand(getServer().getConsoleSender(), command);						
								}
								break;
							}
						}
					}	
				}
				// Forgets every claim at the end of the cycle, so invClick no longer matches the
				// old claimed chests.
				openedList.clear();
			}
		}, 0, Integer.parseInt(getConfig().getString("settings.timer"))*20);//repeat this section every x seconds

	}

	@EventHandler
	public void invOpen(InventoryOpenEvent event) {
        // Cancels opening of the active chest while it is unclaimed. Any other chest passes
        // through untouched.
        Player player = (Player) event.getPlayer();
        
        String world = player.getWorld().getName();
        Inventory chestOpen = event.getInventory();	
        if (chestOpen.getType() == InventoryType.CHEST) {
        	try {
            	Integer chestX = chestOpen.getLocation().getBlockX();
            	Integer chestY = chestOpen.getLocation().getBlockY();
            	Integer chestZ = chestOpen.getLocation().getBlockZ();
            	// Rebuilt from whole block coordinates so it compares equal to the
            	// integer-coordinate location stored when the chest was placed. Inventories
            	// without a location throw here, and the catch reports it to the player.
            	Location chestLocation = new Location(chestOpen.getLocation().getWorld(), chestX, chestY, chestZ);
            	
            	
            	// After a claim, the world's entry is removed from actualChestData, so the get
            	// returns null and this check no longer blocks opening.
            	if (chestLocation.equals(actualChestData.get(world)) && !openedList.contains(chestLocation)) {    		    	    	
            		player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("settings.chest_locked")));
    				event.setCancelled(true);
            	}
        	}catch (Exception e){
        		player.sendMessage(ChatColor.translateAlternateColorCodes('&', "Error: fatal #003"));
        	}
        }        
    }

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Console senders get false because the command acts on the block the player is looking
		// at.
		if (!(sender instanceof Player)) return false;
		Player player = (Player)sender;
		String world = player.getWorld().getName();
		if(args.length > 0) {
			// Ops may claim without the permission node. Anything else with arguments falls to the
			// unknown message.
			if(args[0].equalsIgnoreCase("claim") && player.hasPermission("luckyrandomchests.claim")|| args[0].equalsIgnoreCase("claim") && player.isOp()) {
				//Find the block the player is looking at
				BlockIterator iter = new BlockIterator(player);
		        Block lastBlock = iter.next();
		        while (iter.hasNext()) {
		            lastBlock = iter.next();
		            if (lastBlock.getType() != Material.AIR) {
		                break;
		            }
		        }

		        Integer blockX = lastBlock.getLocation().getBlockX();
		        Integer blockY = lastBlock.getLocation().getBlockY();
		        Integer blockZ = lastBlock.getLocation().getBlockZ();
		        World blockWorld = lastBlock.getLocation().getWorld();
		        Location blockLocation = new Location(blockWorld, blockX, blockY, blockZ);

		        // The target must be a chest and the player's current world must have an active
		        // chest. A claim is only accepted for the active chest of the world the player
		        // stands in.
		        if(lastBlock.getType() == Material.CHEST && actualChestData.containsKey(world)) {//Check chest + if chest in data
		        	
		        	if(blockLocation.equals(actualChestData.get(world))) {//Check if this is the chest we require to claim
		        		if(openedList.contains(blockLocation)) {
		        			player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("settings.chest_locked")));
		        		}
		        			Random random = new Random();
		        			// nextInt returns 0..max-1, and the loop runs countsOfSlots + 2 times.
		        			// With maximumSlotsSet 5 that is 2 to 6 draws, and a draw that hits an
		        			// occupied slot adds nothing.
		        			int countsOfSlots = random.nextInt(Integer.parseInt(getConfig().getString("settings.maximumSlotsSet")));
		        			for(int i = 0; i <= countsOfSlots + 1; i++) {
		        				Random randomSlotRandom = new Random();
		        				int randomSlot = randomSlotRandom.nextInt(Integer.parseInt(getConfig().getString("settings.chestSize")));
		        				if(myInventory.getItem(randomSlot) == null) {
				        			RandomCollection<String> items = new RandomCollection<>();
						        	for(String configItem : getConfig().getConfigurationSection("items").getKeys(false)) {
				        				// Each config item key is weighted by its probability
				        				// value, and next() picks one key in proportion to those
				        				// weights.
				        				items.add(getConfig().getDouble("items." + configItem + ".probability"), configItem);
			        				}
						        	String item = items.next();
					    			try {
										String itemID = getConfig().getString("items." + item + ".id");
										// An id that is not a Material name throws
										// IllegalArgumentException, which is caught below. That
										// draw then places no item, though its commands may still
										// be recorded.
										Material itemMaterial = Material.valueOf(itemID);
										ItemStack itemStack = new ItemStack(itemMaterial);
										ItemMeta itemStackMeta = itemStack.getItemMeta();
				    					String itemName = getConfig().getString("items." + item + ".display_name");
				    					itemStackMeta.setDisplayName(ChatColor.translateAlternateColorCodes('&', itemName));
				    					
				    					List<String> itemLore = new ArrayList<>();
				    					for(String loreLine : getConfig().getStringList("items." + item + ".lore")) {
				    						loreLine = ChatColor.translateAlternateColorCodes('&', loreLine);
				    						itemLore.add(loreLine);
				    						}
										
										itemStackMeta.setLore(itemLore);
										Integer min = (getConfig().getInt("items." + item + ".amount_min"));//retrieve value from config as integer
				    					Integer max = (getConfig().getInt("items." + item + ".amount_max"));//retrieve value from config as integer
				    					// Draws an amount from amount_min to amount_max inclusive.
				    					// With 1 and 3 it yields 1, 2 or 3.
				    					int itemAmount = min + (int)(Math.random() * ((max - min) + 1));
				    					
										itemStack.setItemMeta(itemStackMeta);									
										myInventory.setItem(randomSlot, itemStack);
										
										// The first copy already sits in randomSlot. addItem adds
										// the remaining itemAmount - 1 copies one at a time, and
										// these may stack onto existing items or spill into other
										// slots.
										for(int itemTimes = 0; itemTimes < itemAmount - 1; itemTimes++) {
			    							myInventory.addItem(itemStack);
		    							}
				    					
									} catch (IllegalArgumentException e) {
										player.sendMessage(ChatColor.translateAlternateColorCodes('&', "Error: fatal #004"));
									}
					    			try {
					    				if(getConfig().contains("items." + item + ".commands")) {
				    						 // Records which item key went into randomSlot.
				    						 // invClick looks this entry up by slot to run the
				    						 // item's commands, so only the originally chosen slot
				    						 // triggers them.
				    						 getConfig().set("temp." + world + "." + randomSlot + ".item", item);
				    						 saveConfig();
				    					}	
									}catch (Exception e) {
									}
				        		}
		        			}				        						        			
					    	World playerWorld = player.getWorld();
					    	Location locOfChest = lastBlock.getLocation();
					    	
					    	//myInventory contains the randomly picked items
				            Chest chest = (Chest)locOfChest.getBlock().getState();	        
					        // Moves the generated loot into the real chest block. The scratch
					        // inventory is cleared afterwards so the next claim starts empty.
					        chest.getInventory().setContents(myInventory.getContents());
					        
					        openedChestList.put(world, locOfChest);
					      
					        myInventory.clear();
					        	Location loc =  new Location(playerWorld, blockX, blockY, blockZ);
					        	player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("settings.chest_open")));
				        	// Adding the location to openedList lets invClick react to this chest.
				        	// Removing the active entry stops invOpen from cancelling it and stops
				        	// a second claim until the next cycle.
				        	openedList.add(loc);
				        	actualChestData.remove(world);//remove from actualChestData.
				        	
		        	}else {
		        		player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("settings.not_a_lrc")));
		        	}
		        				        
				} else if (lastBlock.getType() == Material.CHEST) {	
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("settings.not_active_lrc")));
			        	
				}else {
					player.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("settings.no_chest")));
				}
			}else {
				//unknown subcommand, or player is not OP and doesn't have the permission node
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("settings.unknown")));
			}
		}else {
			//no args
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString("settings.usage")));
		}
		return true;
		}
	
	
	@EventHandler
    public void invClick(InventoryClickEvent event) {
    	try {
        Player player = (Player)event.getWhoClicked();
        String world = event.getWhoClicked().getWorld().getName();
        
        // Only inventories at a location claimed this cycle are handled. A missing temp section or
        // a null clicked inventory throws, and the outer catch silently ignores it.
        if (openedList.contains(event.getClickedInventory().getLocation()) && !openedList.isEmpty()) {
        for (String configSlotStr : getConfig().getConfigurationSection("temp." + world).getKeys(false)) {	        	
			Integer configSlotInt= Integer.parseInt(configSlotStr);
			if(event.getSlot() == configSlotInt) {
				String itemID = getConfig().getString("temp." + world + "." + configSlotStr + ".item");
				// Runs each of the item's commands from the console with %player% set to the
				// clicker, then deletes the slot record so a repeat click does nothing.
				for(String command : getConfig().getStringList("items." + itemID + ".commands")) {
					command = command.replaceAll("%player%", player.getName());
					getServer().dispatchCommand(getServer().getConsoleSender(), command);						
				}
				getConfig().set("temp." + world + "." + configSlotStr, null);
				saveConfig();
				
				try {
					if (getConfig().getBoolean("items." + itemID + ".remove_on_click")) {
						// With remove_on_click, the item is taken out of the chest and the click
						// is cancelled, so the player keeps only what the commands gave.
						event.getInventory().setItem(configSlotInt, null);
						event.setCancelled(true);
					}
				}catch(Exception e) {}				
			}
		}
        }
    	}catch(Exception e) {}
    }
		
	@EventHandler
	public void invClose(InventoryCloseEvent event) {
		try {
			Player player = (Player)event.getPlayer();
				String world = player.getWorld().getName();
				Location chestOpenedLoc = event.getInventory().getLocation();
				// This is null when the world has no claimed chest. The equals call then throws,
				// and the catch below ignores it.
				Location claimedChestLoc = openedChestList.get(world);
				
				// Closing the claimed chest drops its slot records and empties it before turning
				// it to air, so the chest can be looted only once.
				if(claimedChestLoc.equals(chestOpenedLoc)) {
		            Chest chest = (Chest)chestOpenedLoc.getBlock().getState();
		            
		            getConfig().set("temp." + world, null);
					chest.getInventory().clear();
		            chestOpenedLoc.getBlock().setType(Material.AIR);
				
				}	
		}catch (Exception e) {}		
	}	
}
