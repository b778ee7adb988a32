/*
 * Pairs a fixed id with a fixed label; toString supplies the label for display and getId the
 * vehicle id read after a choice.
 */
package com.obdaro.erovinieta;

/**
 * One spinner entry for a stored vehicle, by its local row id.
 * The spinner shows the label; "-1" marks a prompt entry.
 */
public class VehiclesObject {
	private String id;
	private String label;

	public VehiclesObject(String id, String label) {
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
