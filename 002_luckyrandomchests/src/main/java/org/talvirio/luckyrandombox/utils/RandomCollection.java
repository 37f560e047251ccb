package org.talvirio.luckyrandombox.utils;

import java.util.Random;
import java.util.TreeMap;

/**
 * A weighted random pick: each result's chance is its weight divided by the total of all weights.
 */
public class RandomCollection<E> {
	private final TreeMap<Double, E> results = new TreeMap<>();//Running total -> result
	private final Random random = new Random();
	private double total = 0;

	public void add(double weight, E result) {
		//A weight of 0 or less can never be picked, and would overwrite the previous result's total
		if (weight <= 0) {
			return;
		}
		total += weight;
		results.put(total, result);
	}

	public E next() {
		return results.higherEntry(random.nextDouble() * total).getValue();
	}
}
