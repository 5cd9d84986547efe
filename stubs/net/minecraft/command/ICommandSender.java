package net.minecraft.command;

import net.minecraft.util.text.ITextComponent;

/**
 * Stand-in for Minecraft 1.12.2's ICommandSender: something that receives chat components.
 */
public interface ICommandSender {
	
	void func_145747_a(ITextComponent component);
}
