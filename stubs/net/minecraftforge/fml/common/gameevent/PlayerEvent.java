package net.minecraftforge.fml.common.gameevent;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.fml.common.eventhandler.Event;

/**
 * Stand-in for FML's player events: only a player leaving the server.
 */
public class PlayerEvent {
	
	public static class PlayerLoggedOutEvent extends Event {
		
		public final EntityPlayerMP player;
		
		public PlayerLoggedOutEvent(EntityPlayerMP player) {
			this.player = player;
		}
	}
}
