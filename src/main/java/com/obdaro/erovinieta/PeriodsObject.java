/*
 * Pairs a fixed price row id with a fixed label; toString supplies the label for display and getId
 * the price id the order form sends.
 */
package com.obdaro.erovinieta;

/**
 * One spinner entry for a validity period with its price, by the price's local row id. The spinner
 * shows the label; "-1" marks a prompt entry.
 */
public class PeriodsObject {
	private String id;
	private String label;

	public PeriodsObject(String id, String label) {
		this.id = id;
		this.label = label;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return label;
	}
}
