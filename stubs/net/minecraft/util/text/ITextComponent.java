package net.minecraft.util.text;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Minecraft 1.12.2's chat component: its own text, then its siblings', and a style.
 * A style here holds only click and hover events, so formatted and unformatted text are the same.
 */
public abstract class ITextComponent {
	
	public final List<ITextComponent> siblings = new ArrayList<>();
	private final Style style = new Style();
	
	/**
	 * This component's own text, without its siblings.
	 */
	protected abstract String text();
	
	public ITextComponent func_150257_a(ITextComponent sibling) {
		siblings.add(sibling);
		return this;
	}
	
	public Style func_150256_b() {
		return style;
	}
	
	public String func_150254_d() {
		return func_150260_c();
	}
	
	public String func_150260_c() {
		StringBuilder text = new StringBuilder(text());
		for (ITextComponent sibling : siblings) {
			text.append(sibling.func_150260_c());
		}
		return text.toString();
	}
}
