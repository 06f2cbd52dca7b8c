/*
 * Small command dispatcher. Handlers are registered by name together with a help line, execute
 * looks a name up and calls its handler with the argument count and options, and all output goes
 * through the sender callback that the owner assigns. The constructor registers "help", which
 * writes out every registered command with its help text.
 */
package com.welvanex.Commons;

import java.util.HashMap;
import java.util.Map;

public class FwCmd {
	
	private final static String TAG = "FwCmd";  
	
	public Action1<String> sender;

	
	/**
	 * The first registration of a name wins; a later one with the same name is ignored, so call
	 * deregCmd before replacing a handler. A null help text falls back to the command name.
	 */
	public void regCmd(String cmd, Action2<Integer, String []> cmdHandler, String helpInfo) {
		if (cmdList.keySet().contains(cmd) == true) {
			return;
		}
		
		cmdList.put(cmd, cmdHandler);

		if (helpInfo == null) {
			helpInfo = cmd;
		}
		cmdHelpList.put(cmd, helpInfo);	
	}
	
	public void deregCmd(String cmd) {
		cmdList.remove(cmd);
		cmdHelpList.remove(cmd);
	}
	
	/**
	 * An unknown name reports "Unknown command" through sender, or does nothing when no sender is
	 * set.
	 */
	public void execute(String cmdName, int argc, String []options) {
		Action2<Integer, String[]> cmdHandler = cmdList.get(cmdName);

		if (cmdHandler == null) {
			if (sender != null) {
				sender.execute("Unknown command");
			}
			return;
		}
		cmdHandler.execute(argc, options);
	}	
	
	/**
	 * Calls sender directly without the null check that execute makes, so sender must be set
	 * before this is used.
	 */
	public void writeToOutput (String msg) {
		 sender.execute(msg);
	}
	
	/************************************ Comands implementations *********************************************/
	Map<String, Action2<Integer, String[]>> cmdList = new HashMap<String, Action2<Integer, String[]>>();
	Map<String, String> cmdHelpList = new HashMap<String, String>();	
	Action2<Integer, String[]> help = new Action2<Integer, String[]>() {

		@Override
		public void execute(Integer argc, String[] options) {			
			String outputStr = "";
			// Iterates a HashMap, so the listing order is not fixed; each line reads like
			// "help\t\t\thelp\n".
			for (String cmd : cmdList.keySet()) {
				outputStr += (cmd + "\t\t\t" + cmdHelpList.get(cmd) + "\n");
			}
			if (sender != null) {
				sender.execute(outputStr);
			}
		}
		
	};
	/**********************************************************************************************************/
	
	public FwCmd() {
		// regist default commands
		regCmd("help", help, "help");
	}
	
	
}
