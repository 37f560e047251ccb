// Stand-in for the game server's API, written for this project from what its plug-ins call.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML configuration, or one section of it, read by dotted paths. A value that it lacks is
 * read from its defaults, when it has them.
 */
public class YamlConfiguration {
	private final Map<String, Object> values;
	private YamlConfiguration defaults;
	private boolean copyDefaults;

	public YamlConfiguration(Map<String, Object> values) {
		this.values = values;
	}

	/** Reads YAML text; an empty text gives an empty configuration. */
	public static YamlConfiguration load(InputStream in) {
		Map<String, Object> values = new Yaml().load(in);
		return new YamlConfiguration(values == null ? new LinkedHashMap<>() : values);
	}

	/** The file's configuration, or an empty one when there is no such file. */
	public static YamlConfiguration loadConfiguration(File file) {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			return load(in);
		} catch (IOException e) {
			return new YamlConfiguration(new LinkedHashMap<>());
		}
	}

	public void setDefaults(YamlConfiguration defaultValues) {
		defaults = defaultValues;
	}

	public YamlConfiguration options() {
		return this;
	}

	/** With true, save writes every default that the configuration lacks into it first. */
	public YamlConfiguration copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}

	public void save(File file) throws IOException {
		if (copyDefaults && defaults != null) {
			merge(values, defaults.values);
		}
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), new Yaml(options).dump(values));
	}

	@SuppressWarnings("unchecked")
	private static void merge(Map<String, Object> into, Map<String, Object> from) {
		from.forEach((key, value) -> {
			if (value instanceof Map && !into.containsKey(key)) {
				into.put(key, new LinkedHashMap<String, Object>());
			}
			if (value instanceof Map && into.get(key) instanceof Map) {
				merge((Map<String, Object>) into.get(key), (Map<String, Object>) value);
			} else {
				into.putIfAbsent(key, value);
			}
		});
	}

	private Object own(String path) {
		Object value = values;
		for (String key : path.split("\\.")) {
			value = value instanceof Map<?, ?> map ? map.get(key) : null;
		}
		return value;
	}

	public Object get(String path) {
		Object value = own(path);
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	/** Any scalar as text; null for a section or a missing value. */
	public String getString(String path) {
		Object value = get(path);
		return value == null || value instanceof Map ? null : value.toString();
	}

	public int getInt(String path) {
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	public double getDouble(String path) {
		return get(path) instanceof Number number ? number.doubleValue() : 0;
	}

	public boolean getBoolean(String path) {
		return get(path) instanceof Boolean value && value;
	}

	/** Each entry of a list as text; empty when the path holds no list. */
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		if (get(path) instanceof List<?> entries) {
			for (Object entry : entries) {
				if (entry != null) {
					list.add(entry.toString());
				}
			}
		}
		return list;
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	/** Sets a value, making the sections on its path; null removes it. */
	@SuppressWarnings("unchecked")
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		Map<String, Object> section = values;
		for (int i = 0; i < keys.length - 1; i++) {
			if (!(section.get(keys[i]) instanceof Map)) {
				if (value == null) {
					return;
				}
				section.put(keys[i], new LinkedHashMap<String, Object>());
			}
			section = (Map<String, Object>) section.get(keys[i]);
		}
		if (value == null) {
			section.remove(keys[keys.length - 1]);
		} else {
			section.put(keys[keys.length - 1], value);
		}
	}

	/** The section at path, read through this one's; the defaults' section when this one has none; null when neither has it. */
	@SuppressWarnings("unchecked")
	public YamlConfiguration getConfigurationSection(String path) {
		YamlConfiguration defaultSection = defaults == null ? null : defaults.getConfigurationSection(path);
		if (!(own(path) instanceof Map<?, ?> values)) {
			return defaultSection;
		}
		YamlConfiguration section = new YamlConfiguration((Map<String, Object>) values);
		section.defaults = defaultSection;
		return section;
	}

	/** The keys right under this section, in file order. */
	public Set<String> getKeys(boolean deep) {
		return new LinkedHashSet<>(values.keySet());
	}
}
