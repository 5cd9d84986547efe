package net.minecraftforge.fml.common.event;

/**
 * Stand-in for FML's first loading event, sent before the server starts.
 */
public class FMLPreInitializationEvent {
}
