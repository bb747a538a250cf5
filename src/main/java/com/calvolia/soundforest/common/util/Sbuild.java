/*
 * Holds build-wide switches and a revision string as constants that other classes read.
 */
package com.calvolia.soundforest.common.util;

public class Sbuild {
	public static final boolean FREE = true;
	public static final boolean DEBUG = false;

	public static final boolean SAVE_WAV_FILE = DEBUG && false;

	public static final String REVISION = "0000";
}
