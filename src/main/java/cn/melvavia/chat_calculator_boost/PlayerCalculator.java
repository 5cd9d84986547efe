/*
 * Holds per-player calculator state in two UUID-keyed maps: a variable context passed to
 * ExpressionEvaluator, and an on/off mode flag. A context is created lazily on the first
 * calculation and always starts with "ans" set to 0.0. Each successful evaluation overwrites
 * "ans". Clearing keeps only "ans", and removing a player drops both maps' entries.
 */
package cn.melvavia.chat_calculator_boost;

import cn.melvavia.expression_parser.api.ExpressionEvaluator;
import cn.melvavia.expression_parser.ast.Value;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 管理每个玩家的计算器实例和上下文
 */
public class PlayerCalculator {
	
	// 每个玩家的计算上下文
	private final Map<UUID, Map<String, Object>> playerContexts = new HashMap<>();
	
	// 玩家计算器模式状态（true=开启, false=关闭）
	private final Map<UUID, Boolean> calculatorMode = new HashMap<>();
	
	/**
	 * 获取或创建玩家的计算上下文
	 */
	private Map<String, Object> getContext(UUID playerId) {
		// computeIfAbsent builds the map only once per player, so later calls return the same live
		// context.
		return playerContexts.computeIfAbsent(playerId, k -> {
			Map<String, Object> ctx = new HashMap<>();
			ctx.put("ans", new Value(0.0)); // 初始 ans
			return ctx;
		});
	}
	
	/**
	 * 计算表达式
	 */
	public Value calculate(UUID playerId, String expression) {
		Map<String, Object> context = getContext(playerId);
		// Passes the live context map itself, not a copy.
		Value result = ExpressionEvaluator.eval(expression, context);
		
		// 更新 ans 变量
		context.put("ans", result);
		
		return result;
	}
	
	/**
	 * 清除玩家上下文（保留 ans）
	 */
	public void clearContext(UUID playerId) {
		Map<String, Object> context = playerContexts.get(playerId);
		if (context != null) {
			// A missing "ans" falls back to 0.0, so "ans" is present after any clear.
			Object ansValue = context.getOrDefault("ans", new Value(0.0));
			context.clear();
			context.put("ans", ansValue);
		}
	}
	
	/**
	 * 清除玩家数据（玩家退出时）
	 */
	public void removePlayer(UUID playerId) {
		playerContexts.remove(playerId);
		calculatorMode.remove(playerId);
	}
	
	/**
	 * 检查玩家是否在计算器模式
	 */
	public boolean isCalculatorMode(UUID playerId) {
		// Unknown players count as off.
		return calculatorMode.getOrDefault(playerId, false);
	}
	
	/**
	 * 设置玩家的计算器模式状态
	 */
	public void setCalculatorMode(UUID playerId, boolean enabled) {
		calculatorMode.put(playerId, enabled);
	}
	
	/**
	 * 切换玩家的计算器模式（开启/关闭）
	 * @return 切换后的状态
	 */
	public boolean toggleCalculatorMode(UUID playerId) {
		boolean newState = !isCalculatorMode(playerId);
		setCalculatorMode(playerId, newState);
		return newState;
	}
	
	/**
	 * 获取玩家所有变量（排除 ans）
	 */
	public Map<String, String> getVariables(UUID playerId) {
		Map<String, String> vars = new HashMap<>();
		Map<String, Object> context = playerContexts.get(playerId);
		if (context != null) {
			for (Map.Entry<String, Object> entry : context.entrySet()) {
				if (!entry.getKey().equals("ans")) {
					// Values are turned into text with toString. "ans" is skipped even though it
					// lives in the same map.
					vars.put(entry.getKey(), entry.getValue().toString());
				}
			}
		}
		return vars;
	}
}
