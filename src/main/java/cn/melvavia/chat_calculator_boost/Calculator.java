/*
 * Mod entry point that creates one shared PlayerCalculator during pre-initialisation. It registers
 * a ChatInterceptor built on that calculator with the Forge event bus, and when a server starts it
 * registers a CalculatorCommand backed by the same instance. Chat mode and the command therefore
 * read and write the same per-player state.
 */
package cn.melvavia.chat_calculator_boost;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The "*" remote-version setting lets clients connect whether or not they have this mod installed.
 */
@Mod(
		modid = Calculator.MODID,
		name = Calculator.NAME,
		version = Calculator.VERSION,
		acceptableRemoteVersions = "*"
)
public class Calculator {
	public static final String MODID = "chat_calculator_boost";
	public static final String NAME = "Chat Calculator Boost";
	public static final String VERSION = "1.0.0";
	
	public static final Logger LOGGER = LogManager.getLogger(NAME);
	
	/**
	 * Static so that onServerStarting can reuse the instance preInit built. Forge runs
	 * pre-initialisation before server start, so the field is set by then.
	 */
	private static PlayerCalculator playerCalculator;
	private static ChatInterceptor chatInterceptor;
	
	@Mod.EventHandler
	public void preInit(FMLPreInitializationEvent event) {
		LOGGER.info("{} is loading!", NAME);
		
		// 初始化计算器
		playerCalculator = new PlayerCalculator();
		
		// 初始化聊天拦截器并注册事件处理器
		chatInterceptor = new ChatInterceptor(playerCalculator);
		MinecraftForge.EVENT_BUS.register(chatInterceptor);
		
		LOGGER.info("Calculator initialized successfully!");
	}
	
	@Mod.EventHandler
	public void onServerStarting(FMLServerStartingEvent event) {
		// 注册 /calc 命令
		event.registerServerCommand(new CalculatorCommand(playerCalculator));
		
		LOGGER.info("Calculator commands registered!");
	}
}
