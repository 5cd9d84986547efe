package net.minecraftforge.event;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.eventhandler.Event;

/**
 * Stand-in for Forge's event for a chat line a player sends; canceling it keeps the line from
 * being shown.
 */
public class ServerChatEvent extends Event {
	
	private final EntityPlayerMP player;
	private final String message;
	
	public ServerChatEvent(EntityPlayerMP player, String message) {
		this.player = player;
		this.message = message;
	}
	
	public EntityPlayerMP getPlayer() {
		return player;
	}
	
	public String getMessage() {
		return message;
	}
}
