package net.minecraft.util.text;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Minecraft 1.12.2's translated component: the key's text from the loaded language
 * file, or the key itself, with %s and %1$s filled from the arguments and %% read as %.
 */
public class TextComponentTranslation extends ITextComponent {
	
	/**
	 * The loaded language file, filled by the server.
	 */
	public static final Map<String, String> LANGUAGE = new HashMap<>();
	
	private static final Pattern PLACEHOLDER = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
	
	private final String key;
	private final Object[] args;
	
	public TextComponentTranslation(String key, Object... args) {
		this.key = key;
		this.args = args;
	}
	
	@Override
	protected String text() {
		Matcher matcher = PLACEHOLDER.matcher(LANGUAGE.getOrDefault(key, key));
		StringBuffer text = new StringBuffer();
		int next = 0;
		while (matcher.find()) {
			String arg = "%";
			if (matcher.group(2).equals("s")) {
				int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
				arg = String.valueOf(args[index]);
			}
			matcher.appendReplacement(text, Matcher.quoteReplacement(arg));
		}
		matcher.appendTail(text);
		return text.toString();
	}
}
