/*
 * Empty class with only a no-argument constructor and no state.
 */
package com.zendatix.sichuan.event;

public class MapHelper {

	public MapHelper() {

	}

}
