/*
 * Empty subclass of FwMsgBuild: it adds and overrides nothing, inheriting all behaviour.
 */
package com.welvanex.MPMsg;

public class FwAdminMsgBuild extends FwMsgBuild{

}
