/*
 * Forge chat listener that turns ordinary chat from players in calculator mode into calculator
 * input. Those messages are cancelled, checked against a few exact shortcut words, and otherwise
 * evaluated through the shared PlayerCalculator with the result sent back only to the sender.
 * Players not in calculator mode, empty messages and slash-prefixed text pass through untouched.
 * On logout the player's mode and context are discarded.
 */
package cn.melvavia.chat_calculator_boost;

import cn.melvavia.expression_parser.ast.Value;

import java.util.Map;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;

public class ChatInterceptor {
	
	private final PlayerCalculator calculator;

	public ChatInterceptor(PlayerCalculator calculator) {
		this.calculator = calculator;
	}
	
	@SubscribeEvent
	public void onServerChat(ServerChatEvent event) {
		EntityPlayerMP player = event.getPlayer();
		
		// 检查玩家是否在计算器模式
		if (!calculator.isCalculatorMode(player.func_110124_au())) return;
		
		// Trimming means "  " counts as empty and " /x" counts as a slash message.
		String message = event.getMessage().trim();
		
		// 空消息忽略
		if (message.isEmpty()) return;
		
		// 以 / 开头的消息不处理
		if (message.startsWith("/")) return;
		
		// 取消消息传播
		event.setCanceled(true);
		
		String lowerMessage = message.toLowerCase();
		
		// 快捷指令
		switch (lowerMessage) {
			case "help":
			case "?":
				sendHelp(player);
				return;
				
			case "clear":
				calculator.clearContext(player.func_110124_au());
				sendTranslation(player, "calc.clear.success");
				return;
				
			case "vars":
				sendVariables(player);
				return;
				
			case "off":
			case "exit":
			case "quit":
			// All four words leave calculator mode. Re-entering it then requires the command.
			case "q":
				// 退出计算器模式
				calculator.setCalculatorMode(player.func_110124_au(), false);
				sendTranslation(player, "calc.mode.off");
				return;
		}
		
		// 作为表达式计算
		evaluateExpression(player, message);
	}
	
	// 玩家退出时清理数据
	@SubscribeEvent
	public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		// Removes both the mode flag and the context, so a returning player starts with mode off
		// and "ans" back at 0.
		calculator.removePlayer(event.player.func_110124_au());
	}
	
	/**
	 * Same result formatting as the command, so chat and "/calc" answers look identical.
	 */
	private void evaluateExpression(EntityPlayerMP player, String expression) {
		try {
			Value result = calculator.calculate(player.func_110124_au(), expression);
			String resultStr = result.toString();
			
			// 构建可点击的结果组件（点击后填充到输入框，不自动发送）
			TextComponentTranslation prefix = new TextComponentTranslation("calc.result.prefix", expression);
			TextComponentString resultComponent = new TextComponentString("§6" + resultStr);
			resultComponent.func_150256_b()
				.func_150241_a(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, resultStr))
				.func_150209_a(new HoverEvent(
					HoverEvent.Action.SHOW_TEXT,
					new TextComponentTranslation("calc.result.click_hint")));
			
			player.func_145747_a(prefix.func_150257_a(new TextComponentString("§f = ")).func_150257_a(resultComponent));
		} catch (Exception e) {
			player.func_145747_a(new TextComponentTranslation("calc.error.format", e.getMessage()));
		}
	}
	
	private void sendHelp(EntityPlayerMP player) {
		sendTranslation(player, "calc.chat.help.title");
		sendTranslation(player, "calc.chat.help.cmd.help");
		sendTranslation(player, "calc.chat.help.cmd.clear");
		sendTranslation(player, "calc.chat.help.cmd.vars");
		sendTranslation(player, "calc.chat.help.cmd.off");
		sendMessage(player, "");
		sendTranslation(player, "calc.chat.help.hint");
		sendTranslation(player, "calc.chat.help.full_hint");
	}
	
	private void sendVariables(EntityPlayerMP player) {
		Map<String, String> vars = calculator.getVariables(player.func_110124_au());
		if (vars.isEmpty()) {
			sendTranslation(player, "calc.vars.empty");
		} else {
			sendTranslation(player, "calc.vars.title");
			for (Map.Entry<String, String> entry : vars.entrySet()) {
				player.func_145747_a(new TextComponentTranslation("calc.vars.format", entry.getKey(), entry.getValue()));
			}
		}
	}
	
	/**
	 * 发送纯文本消息
	 */
	private void sendMessage(EntityPlayerMP player, String message) {
		player.func_145747_a(new TextComponentString(message));
	}
	
	/**
	 * 发送翻译文本消息
	 */
	private void sendTranslation(EntityPlayerMP player, String key, Object... args) {
		player.func_145747_a(new TextComponentTranslation(key, args));
	}
}
