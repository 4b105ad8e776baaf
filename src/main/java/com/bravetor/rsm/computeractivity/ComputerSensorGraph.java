package com.bravetor.rsm.computeractivity;

// PLACEHOLDER on branch dashboard only, so AppTools compiles here: take branch computer's file.
public class ComputerSensorGraph {
	public static final String PRIMARY_COLOR_KEY = "computerGraphPrimaryColor";
	public static final String SECONDARY_COLOR_KEY = "computerGraphSecondaryColor";
}
