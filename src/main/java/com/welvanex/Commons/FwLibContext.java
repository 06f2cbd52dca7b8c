/*
 * Lazily created single shared instance returned by getInstance; it holds no state.
 */
package com.welvanex.Commons;

public class FwLibContext {
	
	private static FwLibContext gEntity = null;
	// singleton
	public static FwLibContext getInstance() {
		if (gEntity == null) {
			gEntity = new FwLibContext();
		}
		return gEntity;
	}
}
