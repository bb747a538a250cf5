package com.calvolia.soundforest.common.util.weather;

/**
 * World Weather Online's location search; only its result type is used here.
 */
public class LocationSearch {
	public static class Data {
	}
}
