package net.minecraft.util.text;

import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;

/**
 * Stand-in for Minecraft 1.12.2's component style: only its click and hover events.
 */
public class Style {
	
	public ClickEvent clickEvent;
	public HoverEvent hoverEvent;
	
	public Style func_150241_a(ClickEvent event) {
		clickEvent = event;
		return this;
	}
	
	public Style func_150209_a(HoverEvent event) {
		hoverEvent = event;
		return this;
	}
}
