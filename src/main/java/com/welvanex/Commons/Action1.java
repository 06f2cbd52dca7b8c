/*
 * Callback that takes one value and returns nothing; FwCmd uses it as its output sink.
 */
package com.welvanex.Commons;

public interface Action1<S> {
	public void execute(S value);
}
