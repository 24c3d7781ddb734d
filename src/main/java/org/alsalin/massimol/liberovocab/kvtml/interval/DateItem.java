/*
 * Names the part of a ParsedInterval that getPart and set address.
 */
package org.alsalin.massimol.liberovocab.kvtml.interval;

/**
 * The parts of an interval "MM:DD:HH".
 */
public enum DateItem {
	MONTHS, DAYS, HOURS
}
