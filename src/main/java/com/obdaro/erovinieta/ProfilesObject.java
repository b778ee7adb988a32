/*
 * Pairs a fixed id with a fixed label; toString supplies the label for display and getId the
 * profile id read after a choice.
 */
package com.obdaro.erovinieta;

/**
 * One spinner entry for a profile, by its local row id.
 * The spinner shows the label; "-1" marks a prompt entry.
 */
public class ProfilesObject {
	private String id;
	private String label;

	public ProfilesObject(String id, String label) {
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
