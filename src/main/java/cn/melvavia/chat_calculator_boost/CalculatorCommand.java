/*
 * Server command that lets a player switch chat-calculator mode on, off or toggle it, clear their
 * variables, list them, page through a help book, or evaluate an expression directly. The execute
 * method checks that the sender is a player and dispatches on the first argument. Any word that is
 * not a keyword is treated as the start of an expression. All state lives in the shared
 * PlayerCalculator, keyed by the player's UUID, so results and variables set here are the same
 * ones chat mode sees. Help pages are numbered 1 to TOTAL_PAGES. The navigation bar sends
 * clickable "/calc help N" commands back into this same command.
 */
package cn.melvavia.chat_calculator_boost;

import cn.melvavia.expression_parser.ast.Value;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;

import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.util.text.event.ClickEvent;
import net.minecraft.util.text.event.HoverEvent;

public class CalculatorCommand extends CommandBase {
	
	private final PlayerCalculator calculator;
	
	/**
	 * Must equal the number of cases in sendHelpPageContent. Clamping, the "all" loop and the
	 * navigation buttons all use it. A page added without raising this value is never reachable,
	 * and raising it without a matching case prints a page with no content.
	 */
	private static final int TOTAL_PAGES = 8;
	
	public CalculatorCommand(PlayerCalculator calculator) {
		this.calculator = calculator;
	}
	
	@Nonnull
	@Override
	public String func_71517_b() {
		// The navigation buttons run "/calc help ..." as a literal command, so renaming this word
		// would break them.
		return "calc";
	}
	
	@Nonnull
	@Override
	public String func_71518_a(@Nonnull ICommandSender sender) {
		return "calc.command.usage";
	}
	
	@Override
	public int func_82362_a() {
		return 0; // 所有玩家都可以使用
	}
	
	@Override
	public boolean func_184882_a(@Nonnull MinecraftServer server, @Nonnull ICommandSender sender) {
		// Every sender passes this check. Non-player senders are turned away inside the execute
		// method instead.
		return true;
	}

	@Nonnull
	@Override
	public List<String> func_71514_a() {
		// Single extra name accepted alongside the main one.
		return Collections.singletonList("calculator");
	}
	
	@Override
	public void func_184881_a(@Nonnull MinecraftServer server, @Nonnull ICommandSender sender, @Nonnull String[] args) {
		// Only players continue, because every branch keys state by the player's UUID and replies
		// to an EntityPlayerMP. Other senders only get the player_only message.
		if (!(sender instanceof EntityPlayerMP)) {
			sender.func_145747_a(new TextComponentTranslation("calc.command.player_only"));
			return;
		}
		
		EntityPlayerMP player = (EntityPlayerMP) sender;
		// This UUID is the key for both the mode flag and the variable context in
		// PlayerCalculator.
		UUID playerId = player.func_110124_au();
		
		// A bare "/calc" only reports the current mode and changes nothing.
		if (args.length == 0) {
			// 显示当前状态
			sendStatus(player);
			return;
		}
		
		// Only the first word is lowercased for matching, so "ON" works like "on". The expression
		// branch still joins the original, unchanged arguments.
		String subCommand = args[0].toLowerCase();
		
		// A first word that matches a keyword never reaches expression evaluation. For example,
		// "/calc clear" always clears the context.
		switch (subCommand) {
			case "on":
				calculator.setCalculatorMode(playerId, true);
				sendTranslation(player, "calc.mode.on");
				sendTranslation(player, "calc.mode.on.hint1");
				sendTranslation(player, "calc.mode.on.hint2");
				break;
				
			case "off":
				calculator.setCalculatorMode(playerId, false);
				sendTranslation(player, "calc.mode.off");
				break;
				
			case "toggle":
				// toggle returns the state after flipping, so the message chosen below reflects
				// the new mode.
				boolean newState = calculator.toggleCalculatorMode(playerId);
				if (newState) {
					sendTranslation(player, "calc.mode.toggle.on");
					sendTranslation(player, "calc.mode.toggle.on.hint1");
					sendTranslation(player, "calc.mode.toggle.on.hint2");
				} else {
					sendTranslation(player, "calc.mode.toggle.off");
				}
				break;
				
			case "clear":
				calculator.clearContext(playerId);
				sendTranslation(player, "calc.clear.success");
				break;
				
			case "vars":
				sendVariables(player);
				break;
				
			case "help":
				// "all" is matched case-insensitively and takes priority over page parsing.
				if (args.length > 1 && args[1].equalsIgnoreCase("all")) {
					// 显示所有页面
					sendHelpAll(player);
				} else {
					// 显示指定页面
					int page = 1;
					// A non-numeric page argument leaves the page at 1. Out-of-range numbers are
					// clamped later in sendHelp. For example, "/calc help 42" shows page 8, "/calc
					// help -3" shows page 1, and "/calc help foo" shows page 1.
					if (args.length > 1) {
						try {
							page = Integer.parseInt(args[1]);
						} catch (NumberFormatException e) {
							// 忽略解析错误，使用默认页码
						}
					}
					sendHelp(player, page);
				}
				break;
				
			default:
				// 作为表达式计算
				String expression = String.join(" ", args);
				evaluateExpression(player, expression);
				break;
		}
	}
	
	private void sendStatus(EntityPlayerMP player) {
		UUID playerId = player.func_110124_au();
		// isCalculatorMode falls back to false for unknown players, so asking for status creates
		// no entry.
		boolean isCalcMode = calculator.isCalculatorMode(playerId);
		
		sendTranslation(player, "calc.status.title");
		String modeKey = isCalcMode ? "calc.status.mode.on" : "calc.status.mode.off";
		// The mode text is appended to the label so both appear on one chat line.
		player.func_145747_a(new TextComponentTranslation("calc.status.mode.label")
			.func_150257_a(new TextComponentTranslation(modeKey)));
		sendTranslation(player, "calc.status.help_hint");
	}
	
	private void evaluateExpression(EntityPlayerMP player, String expression) {
		try {
			// calculate both evaluates and stores the result as "ans", so a command calculation
			// also changes "ans" for chat mode. If evaluation throws, "ans" keeps its old value,
			// because the store happens after evaluation.
			Value result = calculator.calculate(player.func_110124_au(), expression);
			String resultStr = result.toString();
			
			// 构建可点击的结果组件（点击后填充到输入框，不自动发送）
			TextComponentTranslation prefix = new TextComponentTranslation("calc.result.prefix", expression);
			// §6 makes the number gold. The click payload below uses the bare resultStr, so the
			// colour code never lands in the input box.
			TextComponentString resultComponent = new TextComponentString("§6" + resultStr);
			resultComponent.func_150256_b()
				.func_150241_a(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, resultStr))
				.func_150209_a(new HoverEvent(
					HoverEvent.Action.SHOW_TEXT,
					new TextComponentTranslation("calc.result.click_hint")));
			
			// Produces one line of prefix, then " = " in white, then the gold clickable result.
			// For input "2+3" with a result string of "5", only the "5" part carries the click and
			// hover.
			player.func_145747_a(prefix.func_150257_a(new TextComponentString("§f = ")).func_150257_a(resultComponent));
			
		} catch (Exception e) {
			// Catching every Exception turns parse and evaluation failures into a chat message
			// rather than a command failure.
			player.func_145747_a(new TextComponentTranslation("calc.error.format", e.getMessage()));
		}
	}
	
	private void sendVariables(EntityPlayerMP player) {
		// The returned map omits "ans" and is a HashMap, so the listing order is not fixed.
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
	
	// ========== 帮助系统 ==========
	
	private void sendHelpAll(EntityPlayerMP player) {
		// Prints every page in sequence, each under its own page header, with no navigation bar.
		sendTranslation(player, "calc.help.all.title");
		
		// 发送所有页面
		for (int page = 1; page <= TOTAL_PAGES; page++) {
			sendMessage(player, "");
			player.func_145747_a(new TextComponentTranslation("calc.help.all.page", page));
			sendHelpPageContent(player, page, false);
		}
	}
	
	private void sendHelp(EntityPlayerMP player, int page) {
		// 限制页码范围
		if (page < 1) page = 1;
		if (page > TOTAL_PAGES) page = TOTAL_PAGES;
		
		// 发送标题
		player.func_145747_a(new TextComponentTranslation("calc.help.title", page, TOTAL_PAGES));
		
		// 发送内容
		sendHelpPageContent(player, page, true);
		
		// 发送导航栏
		sendNavigationButtons(player, page);
	}
	
	/**
	 * Builds one line in the order previous, page indicator, next, all. The separator sits between
	 * each pair.
	 */
	private void sendNavigationButtons(EntityPlayerMP player, int currentPage) {
		TextComponentTranslation separator = new TextComponentTranslation("calc.help.nav.separator");
		
		// 上一页按钮 - 如果是第1页则显示灰色
		TextComponentString prevButton;
		// Clicking runs the previous page through this command. For example, on page 3 it runs
		// "/calc help 2".
		if (currentPage > 1) {
			prevButton = new TextComponentString(new TextComponentTranslation("calc.help.nav.prev").func_150254_d());
			prevButton.func_150256_b()
				.func_150241_a(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/calc help " + (currentPage - 1)))
				.func_150209_a(new HoverEvent(
					HoverEvent.Action.SHOW_TEXT,
					new TextComponentTranslation("calc.help.prev.hover")));
		} else {
			// Disabled variant with no click or hover event. The first four characters of the
			// translated label are dropped and replaced by gray bold §7§l.
			prevButton = new TextComponentString("§7§l" + new TextComponentTranslation("calc.help.nav.prev").func_150260_c().substring(4)); // 移除颜色代码
		}
		
		// 页码指示器 - 不可点击
		TextComponentString pageIndicator = new TextComponentString(
			new TextComponentTranslation("calc.help.nav.page", currentPage, TOTAL_PAGES).func_150254_d());
		
		// 下一页按钮 - 如果是最后一页则显示灰色
		TextComponentString nextButton;
		// On the last page (8) this takes the gray, non-clickable branch. On any earlier page it
		// links to currentPage + 1.
		if (currentPage < TOTAL_PAGES) {
			nextButton = new TextComponentString(new TextComponentTranslation("calc.help.nav.next").func_150254_d());
			nextButton.func_150256_b()
				.func_150241_a(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/calc help " + (currentPage + 1)))
				.func_150209_a(new HoverEvent(
					HoverEvent.Action.SHOW_TEXT,
					new TextComponentTranslation("calc.help.next.hover")));
		} else {
			nextButton = new TextComponentString("§7§l" + new TextComponentTranslation("calc.help.nav.next").func_150260_c().substring(4)); // 移除颜色代码
		}
		
		// 全部显示按钮
		TextComponentString allButton = new TextComponentString(
			new TextComponentTranslation("calc.help.nav.all").func_150254_d());
		// The "all" button is always clickable, whatever the current page.
		allButton.func_150256_b()
			.func_150241_a(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/calc help all"))
			.func_150209_a(new HoverEvent(
				HoverEvent.Action.SHOW_TEXT,
				new TextComponentTranslation("calc.help.all.hover")));
		
		// 组合导航栏
		TextComponentString navigation = new TextComponentString("");
		navigation.func_150257_a(prevButton);
		// The separator is wrapped in a fresh component each time it is appended, rather than
		// appending the same separator component three times.
		navigation.func_150257_a(new TextComponentString(separator.func_150254_d()));
		navigation.func_150257_a(pageIndicator);
		navigation.func_150257_a(new TextComponentString(separator.func_150254_d()));
		navigation.func_150257_a(nextButton);
		navigation.func_150257_a(new TextComponentString(separator.func_150254_d()));
		navigation.func_150257_a(allButton);
		
		// 发送导航栏（前置一个空行）
		player.func_145747_a(new TextComponentString(""));
		player.func_145747_a(navigation);
	}
	
	private void sendHelpPageContent(EntityPlayerMP player, int page, boolean showNextHint) {
		// A page outside 1..8 matches no case and prints nothing. Both callers stay inside that
		// range.
		switch (page) {
			case 1:
				// 基础用法
				sendTranslation(player, "calc.help.page1.basic_usage");
				sendTranslation(player, "calc.help.page1.cmd.on");
				sendTranslation(player, "calc.help.page1.cmd.off");
				sendTranslation(player, "calc.help.page1.cmd.toggle");
				sendTranslation(player, "calc.help.page1.cmd.clear");
				sendTranslation(player, "calc.help.page1.cmd.vars");
				sendTranslation(player, "calc.help.page1.cmd.help");
				sendTranslation(player, "calc.help.page1.cmd.expr");
				// Empty messages like this one act as blank spacer lines between groups on every
				// page.
				sendMessage(player, "");
				sendTranslation(player, "calc.help.page1.hint");
				break;
				
			case 2:
				// 基础运算
				sendTranslation(player, "calc.help.page2.basic_ops");
				sendTranslation(player, "calc.help.page2.ops");
				sendTranslation(player, "calc.help.page2.mod");
				sendTranslation(player, "calc.help.page2.pow");
				sendTranslation(player, "calc.help.page2.fact");
				sendMessage(player, "");
				sendTranslation(player, "calc.help.page2.constants");
				sendTranslation(player, "calc.help.page2.pi");
				sendTranslation(player, "calc.help.page2.e");
				sendMessage(player, "");
				sendTranslation(player, "calc.help.page2.vars");
				sendTranslation(player, "calc.help.page2.assign");
				sendTranslation(player, "calc.help.page2.multi");
				sendTranslation(player, "calc.help.page2.ans");
				break;
				
			case 3:
				// 三角函数
				sendTranslation(player, "calc.help.page3.title");
				sendMessage(player, "");
				sendTranslation(player, "calc.help.page3.trig");
				sendTranslation(player, "calc.help.page3.trig.list");
				sendTranslation(player, "calc.help.page3.trig.list2");
				sendTranslation(player, "calc.help.page3.trig.list3");
				sendTranslation(player, "calc.help.page3.trig.list4");
				sendTranslation(player, "calc.help.page3.trig.list5");
				sendTranslation(player, "calc.help.page3.trig.list6");
				sendMessage(player, "");
				sendTranslation(player, "calc.help.page3.hyper");
				sendTranslation(player, "calc.help.page3.hyper.list");
				sendTranslation(player, "calc.help.page3.hyper.list2");
				sendTranslation(player, "calc.help.page3.hyper.list3");
				break;
				
			case 4:
				// 指数对数
				sendTranslation(player, "calc.help.page4.title");
				sendMessage(player, "");
				sendTranslation(player, "calc.help.page4.exp");
				sendTranslation(player, "calc.help.page4.exp.list");
				sendTranslation(player, "calc.help.page4.exp.list2");
				sendTranslation(player, "calc.help.page4.exp.list3");
				sendTranslation(player, "calc.help.page4.exp.list4");
				sendMessage(player, "");
				sendTranslation(player, "calc.help.page4.root");
				sendTranslation(player, "calc.help.page4.root.list");
				sendTranslation(player, "calc.help.page4.root.list2");
				sendTranslation(player, "calc.help.page4.root.list3");
				sendMessage(player, "");
				sendTranslation(player, "calc.help.page4.round");
				sendTranslation(player, "calc.help.page4.round.list");
				sendTranslation(player, "calc.help.page4.round.list2");
				sendTranslation(player, "calc.help.page4.round.list3");
				sendMessage(player, "");
				sendTranslation(player, "calc.help.page4.other");
				sendTranslation(player, "calc.help.page4.other.list");
				sendTranslation(player, "calc.help.page4.other.list2");
				sendTranslation(player, "calc.help.page4.other.list3");
				sendTranslation(player, "calc.help.page4.other.list4");
				sendTranslation(player, "calc.help.page4.other.list5");
				break;
				
			case 5:
				// 统计函数 - 基础
				sendTranslation(player, "calc.help.page5.title");
				sendTranslation(player, "calc.help.page5.note");
				sendMessage(player, "");
				sendTranslation(player, "calc.help.page5.basic");
				sendTranslation(player, "calc.help.page5.basic.list");
				sendTranslation(player, "calc.help.page5.basic.list2");
				sendTranslation(player, "calc.help.page5.basic.list3");
				sendTranslation(player, "calc.help.page5.basic.list4");
				sendMessage(player, "");
				sendTranslation(player, "calc.help.page5.variance");
				sendTranslation(player, "calc.help.page5.variance.list");
				sendTranslation(player, "calc.help.page5.variance.list2");
				sendTranslation(player, "calc.help.page5.variance.list3");
				sendTranslation(player, "calc.help.page5.variance.list4");
				break;
				
			case 6:
				// 统计函数 - 分布
				sendTranslation(player, "calc.help.page6.title");
				sendMessage(player, "");
				sendTranslation(player, "calc.help.page6.dist");
				sendTranslation(player, "calc.help.page6.dist.list");
				sendTranslation(player, "calc.help.page6.dist.list2");
				sendTranslation(player, "calc.help.page6.dist.list3");
				sendTranslation(player, "calc.help.page6.dist.list4");
				sendTranslation(player, "calc.help.page6.dist.list5");
				sendMessage(player, "");
				sendTranslation(player, "calc.help.page6.corr");
				sendTranslation(player, "calc.help.page6.corr.list");
				sendTranslation(player, "calc.help.page6.corr.list2");
				sendTranslation(player, "calc.help.page6.corr.list3");
				sendTranslation(player, "calc.help.page6.corr.list4");
				sendTranslation(player, "calc.help.page6.corr.list5");
				sendTranslation(player, "calc.help.page6.corr.list6");
				break;
				
			case 7:
				// 组合计数
				sendTranslation(player, "calc.help.page7.title");
				sendMessage(player, "");
				sendTranslation(player, "calc.help.page7.ops");
				sendTranslation(player, "calc.help.page7.ops.list");
				sendTranslation(player, "calc.help.page7.ops.list2");
				sendTranslation(player, "calc.help.page7.ops.list3");
				sendTranslation(player, "calc.help.page7.ops.list4");
				sendTranslation(player, "calc.help.page7.ops.list5");
				sendTranslation(player, "calc.help.page7.ops.list6");
				sendTranslation(player, "calc.help.page7.ops.list7");
				sendTranslation(player, "calc.help.page7.ops.list8");
				sendMessage(player, "");
				sendTranslation(player, "calc.help.page7.comb");
				sendTranslation(player, "calc.help.page7.comb.list");
				sendTranslation(player, "calc.help.page7.comb.list2");
				break;
				
			case 8:
				// 符号与技巧
				sendTranslation(player, "calc.help.page8.title");
				sendMessage(player, "");
				sendTranslation(player, "calc.help.page8.arrays");
				sendTranslation(player, "calc.help.page8.arrays.list");
				sendTranslation(player, "calc.help.page8.arrays.list2");
				sendMessage(player, "");
				sendTranslation(player, "calc.help.page8.implicit");
				sendTranslation(player, "calc.help.page8.implicit.list");
				sendTranslation(player, "calc.help.page8.implicit.list2");
				sendTranslation(player, "calc.help.page8.implicit.list3");
				sendMessage(player, "");
				sendTranslation(player, "calc.help.page8.examples");
				sendTranslation(player, "calc.help.page8.ex1");
				sendTranslation(player, "calc.help.page8.ex2");
				sendTranslation(player, "calc.help.page8.ex3");
				sendTranslation(player, "calc.help.page8.ex4");
				break;
		}
	}
	
	// ========== 工具方法 ==========
	
	/**
	 * 发送纯文本消息（用于空行等）
	 */
	private void sendMessage(EntityPlayerMP player, String message) {
		// An empty string yields a blank chat line.
		player.func_145747_a(new TextComponentString(message));
	}
	
	/**
	 * 发送翻译文本消息
	 */
	private void sendTranslation(EntityPlayerMP player, String key, Object... args) {
		// args fill the placeholders of the translation key. For example, calc.help.title receives
		// the page and TOTAL_PAGES.
		player.func_145747_a(new TextComponentTranslation(key, args));
	}
}
