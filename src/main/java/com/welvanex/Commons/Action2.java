/*
 * Callback that takes two values and returns nothing; FwCmd stores its command handlers in this
 * form.
 */
package com.welvanex.Commons;

public interface Action2<I, S>{
	public void execute(I first, S second);
}
