package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.command.CommandBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;

/**
 * Stand-in for a Minecraft 1.12.2 server with Forge, holding only the host's part the mod needs: it
 * loads one mod with its language file and commands, and handles what players type and their
 * leaving. main runs it with one player who types the lines of standard input.
 */
public class MinecraftServer {
	
	private final Map<String, CommandBase> commands = new HashMap<>();
	
	/**
	 * Loads a mod class as Forge does: creates it, reads assets/<modid>/lang/en_us.lang into the
	 * translation table, then calls its @Mod.EventHandler methods, pre-initialization first.
	 */
	public MinecraftServer(String modClass) throws Exception {
		Class<?> type = Class.forName(modClass);
		Object mod = type.getConstructor().newInstance();
		String lang = "assets/" + type.getAnnotation(Mod.class).modid() + "/lang/en_us.lang";
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(type.getClassLoader().getResourceAsStream(lang), StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null; ) {
				int split = line.indexOf('=');
				if (!line.startsWith("#") && split > 0) {
					TextComponentTranslation.LANGUAGE.put(line.substring(0, split), line.substring(split + 1));
				}
			}
		}
		for (Object event : new Object[] {new FMLPreInitializationEvent(), new FMLServerStartingEvent(commands)}) {
			for (Method method : type.getMethods()) {
				if (method.isAnnotationPresent(Mod.EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
					method.invoke(mod, event);
				}
			}
		}
	}
	
	/**
	 * One line typed by a player: a command when it starts with "/", else chat that is shown as the
	 * player's line unless a handler cancels it.
	 */
	public void handle(EntityPlayerMP player, String line) {
		if (line.startsWith("/")) {
			String[] words = line.substring(1).split(" ");
			CommandBase command = commands.get(words[0]);
			if (command == null) {
				player.func_145747_a(new TextComponentString("Unknown command"));
			} else if (command.func_184882_a(this, player)) {
				command.func_184881_a(this, player, Arrays.copyOfRange(words, 1, words.length));
			}
		} else if (!MinecraftForge.EVENT_BUS.post(new ServerChatEvent(player, line))) {
			player.func_145747_a(new TextComponentString("<" + player.name + "> " + line));
		}
	}
	
	public void logOut(EntityPlayerMP player) {
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
	}
	
	public static void main(String[] args) throws Exception {
		MinecraftServer server = new MinecraftServer(args[0]);
		EntityPlayerMP player = new EntityPlayerMP("Player", UUID.randomUUID());
		BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = input.readLine()) != null; ) {
			server.handle(player, line);
		}
		server.logOut(player);
	}
}
