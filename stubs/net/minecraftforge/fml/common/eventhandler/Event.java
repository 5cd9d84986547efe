package net.minecraftforge.fml.common.eventhandler;

/**
 * Stand-in for Forge's event base class: an event that a handler may cancel.
 */
public class Event {
	
	private boolean canceled;
	
	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}
	
	public boolean isCanceled() {
		return canceled;
	}
}
