package net.minecraft.util.text.event;

import net.minecraft.util.text.ITextComponent;

/**
 * Stand-in for Minecraft 1.12.2's hover event. Nothing here shows it, so it keeps nothing.
 */
public class HoverEvent {
	
	public enum Action {
		SHOW_TEXT
	}
	
	public HoverEvent(Action action, ITextComponent value) {
	}
}
