package net.minecraft.util.text;

/**
 * Stand-in for Minecraft 1.12.2's plain text component.
 */
public class TextComponentString extends ITextComponent {
	
	private final String text;
	
	public TextComponentString(String text) {
		this.text = text;
	}
	
	@Override
	protected String text() {
		return text;
	}
}
