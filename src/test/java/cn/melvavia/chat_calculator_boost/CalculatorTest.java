/*
 * Runs the calculator mod end to end. One server is loaded from the Calculator mod class for every
 * test, and each test creates Player objects whose typed lines go through server.handle. Every
 * message a player receives is captured, so tests can check both the text and the click events.
 * Two players with the same name keep separate modes, and logging out resets a player's mode and
 * variables, so each test starts from fresh players.
 */
package cn.melvavia.chat_calculator_boost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.event.ClickEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Players typing into the stand-in server with Calculator loaded as its main loads it.
 */
class CalculatorTest {
	
	/**
	 * Shared by all tests; Player.type reaches it statically.
	 */
	private static MinecraftServer server;
	
	/**
	 * Collects what it receives instead of printing it.
	 */
	private static class Player extends EntityPlayerMP {
		
		/**
		 * Components received since the last type call, kept so tests can inspect siblings and
		 * click events, not only text.
		 */
		final List<ITextComponent> received = new ArrayList<>();
		
		Player() {
			// Every test player is named Steve, which gives "<Steve>" in chat lines; only the
			// random UUID differs between players.
			super("Steve", UUID.randomUUID());
		}
		
		/**
		 * Records each message instead of printing it as the parent does.
		 */
		@Override
		public void func_145747_a(ITextComponent component) {
			received.add(component);
		}
		
		/**
		 * Types the lines and returns the text of every message they brought, colour codes removed.
		 */
		List<String> type(String... lines) {
			// Clearing first makes the returned list hold only this call's messages.
			received.clear();
			for (String line : lines) {
				server.handle(this, line);
			}
			// Removes "§" and the character after it, so colour codes never appear in the strings
			// compared.
			return received.stream().map(c -> c.func_150260_c().replaceAll("§.", "")).collect(Collectors.toList());
		}
		
		boolean modeOn() {
			// Reads the mode from the status that a bare /calc prints; since it types, it also
			// clears received.
			return type("/calc").contains("Calculator mode: on");
		}
	}
	
	@BeforeAll
	static void load() throws Exception {
		// Loads the mod, its language file and its commands once before any test.
		server = new MinecraftServer(Calculator.class.getName());
	}
	
	@Test
	void bareCalcShowsStatusWithMode() {
		Player player = new Player();
		assertEquals("=== Calculator ===", player.type("/calc").get(0));
		assertFalse(player.modeOn());
		player.type("/calc on");
		assertTrue(player.modeOn());
	}
	
	@Test
	void subcommandsChangeModeUnderBothNamesInAnyCase() {
		Player player = new Player();
		assertEquals("Calculator mode on.", player.type("/calc on").get(0));
		assertTrue(player.modeOn());
		player.type("/calculator OFF");
		assertFalse(player.modeOn());
		assertEquals("Calculator mode on.", player.type("/calc Toggle").get(0));
		assertTrue(player.modeOn());
		player.type("/calculator toggle");
		assertFalse(player.modeOn());
	}
	
	@Test
	void chatPassesThroughWhenModeIsOffOrLineStartsWithSlash() {
		Player on = new Player();
		Player off = new Player();
		on.type("/calc on");
		assertEquals("[<Steve> 1+2]", off.type("1+2").toString());
		// The leading space keeps the line off the server's command path, so it reaches the chat
		// handler, which still passes it through in calculator mode.
		assertEquals("[<Steve>  /give]", on.type(" /give").toString());
		assertEquals("[1+2 = 3]", on.type("1+2").toString());
		// In calculator mode, "quit" turns the mode off, and the next line passes through as
		// normal chat.
		assertEquals("[Calculator mode off.]", on.type("quit").toString());
		assertEquals("[<Steve> 1+2]", on.type("1+2").toString());
	}
	
	@Test
	void loggingOutTurnsModeOffAndDropsVariables() {
		Player player = new Player();
		player.type("/calc on", "y = 3");
		assertEquals("[y*2 = 6]", player.type("/calc y*2").toString());
		server.logOut(player);
		assertFalse(player.modeOn());
		assertEquals("[Error: unknown variable y]", player.type("/calc y").toString());
	}
	
	@Test
	void senderThatIsNotAPlayerIsTurnedAway() {
		List<ITextComponent> received = new ArrayList<>();
		// Calls the command directly with a lambda sender that is not a player, collecting the
		// reply.
		new CalculatorCommand(new PlayerCalculator()).func_184881_a(server, received::add, new String[] {"on"});
		assertEquals("§cOnly players can use the calculator.", received.get(0).func_150260_c());
	}
	
	@Test
	void calcAnswersWithClickableResult() {
		Player player = new Player();
		assertEquals("[1+2 = 3]", player.type("/calc 1+2").toString());
		// Sibling 1 of the answer holds the result, and clicking it suggests "3" as chat input.
		ClickEvent click = player.received.get(0).siblings.get(1).func_150256_b().clickEvent;
		assertEquals(ClickEvent.Action.SUGGEST_COMMAND, click.action);
		assertEquals("3", click.value);
	}
	
	@Test
	void calculatorModeKeepsVariablesAndAns() {
		Player player = new Player();
		player.type("/calc on");
		assertEquals("[x = 4 = 4, 2x = 8]", player.type("x = 4", "2x").toString());
		assertEquals("[Variables:, x = 4]", player.type("vars").toString());
		assertEquals("[Variables cleared; ans is kept., No variables., ans+1 = 9]", player.type("clear", "vars", "ans+1").toString());
	}
	
	@Test
	void badExpressionShowsReasonAndKeepsAns() {
		Player player = new Player();
		assertEquals("[5 = 5, Error: unexpected end of input, ans = 5]", player.type("/calc 5", "/calc 1+", "/calc ans").toString());
	}
	
	@Test
	void helpPagesHaveNavigationWithinRange() {
		Player player = new Player();
		List<String> page = player.type("/calc help");
		assertEquals("=== Calculator help (1/8) ===", page.get(0));
		// In the navigation bar, sibling 0 is "< Prev" and sibling 4 is "Next >".
		List<ITextComponent> bar = player.received.get(player.received.size() - 1).siblings;
		assertEquals("< Prev | Page 1/8 | Next > | All", page.get(page.size() - 1));
		assertNull(bar.get(0).func_150256_b().clickEvent);
		assertEquals("/calc help 2", bar.get(4).func_150256_b().clickEvent.value);
		// A page past the end is clamped to the last page, where Prev points back and Next has no
		// click.
		assertEquals("=== Calculator help (8/8) ===", player.type("/calc help 99").get(0));
		bar = player.received.get(player.received.size() - 1).siblings;
		assertEquals("/calc help 7", bar.get(0).func_150256_b().clickEvent.value);
		assertNull(bar.get(4).func_150256_b().clickEvent);
		// A non-numeric page argument shows page 1.
		assertEquals(page, player.type("/calc help x"));
	}
	
	@Test
	void helpAllShowsEveryPageWithoutNavigation() {
		List<String> all = new Player().type("/calc help all");
		for (int page = 1; page <= 8; page++) {
			assertTrue(all.contains("--- Page " + page + " ---"));
		}
		// Neither the navigation bar nor a raw "calc." key appears; an untranslated key would show
		// as the key itself.
		assertFalse(all.stream().anyMatch(line -> line.contains("Page 1/8") || line.matches(".*calc\\.[a-z].*")));
	}
	
	@Test
	void chatHelpInCalculatorMode() {
		Player player = new Player();
		player.type("/calc on");
		assertEquals("=== Calculator mode ===", player.type("help").get(0));
		// "?" gives the same lines as "help".
		assertEquals(player.type("help"), player.type("?"));
	}
}
