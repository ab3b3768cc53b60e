/*
 * A platform Command that also carries an integer action id, which the command listener switches
 * on to tell commands apart.
 */
package dmc.kanamemo;

import javax.microedition.lcdui.Command;

public final class ActionCommand extends Command {
	private int actionId;
	
	public ActionCommand(String label,int type, int priority, int actionId) {
		super(label, type, 0);
		this.actionId = actionId;
	}
	
	public final int getActionId() {
		return actionId;
	}
}
