package com.bravetor.rsm.computeractivity;

// PLACEHOLDER on branch dashboard only, so AppTools compiles here: take branch computer's file.
public class ComputerSensorCpuGraph {
	public static final String LOGICAL_CORE1_COLOR_KEY = "computerGraphLogicalCore1Color";
	public static final String LOGICAL_CORE2_COLOR_KEY = "computerGraphLogicalCore2Color";
}
