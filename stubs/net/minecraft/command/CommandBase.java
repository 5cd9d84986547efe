package net.minecraft.command;

import java.util.List;

import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Minecraft 1.12.2's CommandBase: only the members a mod's command overrides.
 */
public abstract class CommandBase {
	
	public abstract String func_71517_b();
	
	public abstract String func_71518_a(ICommandSender sender);
	
	public abstract int func_82362_a();
	
	public abstract boolean func_184882_a(MinecraftServer server, ICommandSender sender);
	
	public abstract List<String> func_71514_a();
	
	public abstract void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args);
}
