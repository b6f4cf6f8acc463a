package com.MeldeRix.entity;

/**
 * Alarm alert settings kept in a file by Utils.readAlertOption/writeAlertOption.
 */
public class AlertOption {
	/** do-not-disturb: 0 = on (alerts silenced), 1 = off */
	public int ckwurao = 1;
	/** alert voice: 1 = on, 0 = off */
	public int ckVioce = 1;
}
