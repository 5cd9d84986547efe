package net.minecraft.entity.player;

import java.util.UUID;

import net.minecraft.command.ICommandSender;
import net.minecraft.util.text.ITextComponent;

/**
 * Stand-in for Minecraft 1.12.2's server-side player: a name and a UUID. Each message it receives
 * is printed as one line on standard output, with the colour codes removed as a server console does.
 */
public class EntityPlayerMP implements ICommandSender {
	
	public final String name;
	private final UUID uuid;
	
	public EntityPlayerMP(String name, UUID uuid) {
		this.name = name;
		this.uuid = uuid;
	}
	
	public UUID func_110124_au() {
		return uuid;
	}
	
	@Override
	public void func_145747_a(ITextComponent component) {
		System.out.println(component.func_150260_c().replaceAll("§.", ""));
	}
}
