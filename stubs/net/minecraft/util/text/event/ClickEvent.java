package net.minecraft.util.text.event;

/**
 * Stand-in for Minecraft 1.12.2's click event: what clicking a chat component does.
 */
public class ClickEvent {
	
	public enum Action {
		SUGGEST_COMMAND, RUN_COMMAND
	}
	
	public final Action action;
	public final String value;
	
	public ClickEvent(Action action, String value) {
		this.action = action;
		this.value = value;
	}
}
