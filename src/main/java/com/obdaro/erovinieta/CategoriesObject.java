/*
 * Keeps an id and a label fixed after construction; toString gives the label to whatever draws the
 * item, and getId gives the id back after a choice.
 */
package com.obdaro.erovinieta;

/**
 * One spinner entry for a vignette category, by its local row id.
 * The spinner shows the label; "-1" marks a prompt entry.
 */
public class CategoriesObject {
	private String id;
	private String label;

	public CategoriesObject(String id, String label) {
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
