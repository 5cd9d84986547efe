package net.minecraftforge.fml.common.event;

import java.util.Map;

import net.minecraft.command.CommandBase;

/**
 * Stand-in for FML's server starting event: a command registered here is kept by the server under
 * its name and each alias.
 */
public class FMLServerStartingEvent {
	
	private final Map<String, CommandBase> commands;
	
	public FMLServerStartingEvent(Map<String, CommandBase> commands) {
		this.commands = commands;
	}
	
	public void registerServerCommand(CommandBase command) {
		commands.put(command.func_71517_b(), command);
		for (String alias : command.func_71514_a()) {
			commands.put(alias, command);
		}
	}
}
