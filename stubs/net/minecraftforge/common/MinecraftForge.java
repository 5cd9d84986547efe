package net.minecraftforge.common;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.common.eventhandler.Event;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Stand-in for Forge's event bus: EVENT_BUS calls the @SubscribeEvent methods of the registered
 * objects whose parameter type fits a posted event.
 */
public class MinecraftForge {
	
	public static final MinecraftForge EVENT_BUS = new MinecraftForge();
	
	private final List<Object> listeners = new ArrayList<>();
	
	public void register(Object listener) {
		listeners.add(listener);
	}
	
	/**
	 * @return whether the event was canceled
	 */
	public boolean post(Event event) {
		for (Object listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return event.isCanceled();
	}
}
