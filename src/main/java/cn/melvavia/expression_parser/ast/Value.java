package cn.melvavia.expression_parser.ast;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.StringJoiner;

/**
 * A value of the expression language: a number, or an array of numbers.
 */
public class Value {
	
	private final double number;
	// null for a number
	private final double[] array;
	
	public Value(double number) {
		this.number = number;
		this.array = null;
	}
	
	public Value(double[] array) {
		this.number = 0;
		this.array = array;
	}
	
	public double number() {
		if (array != null) throw new IllegalArgumentException("array where a number is needed");
		return number;
	}
	
	/**
	 * The elements of an array, or a number on its own.
	 */
	public double[] numbers() {
		return array != null ? array : new double[] {number};
	}
	
	/**
	 * Whole numbers without a decimal point, others to 10 significant digits, arrays as [1, 2.5, 3].
	 * The evaluator reads each form back as the value it prints.
	 */
	@Override
	public String toString() {
		if (array == null) return format(number);
		StringJoiner text = new StringJoiner(", ", "[", "]");
		for (double element : array) {
			text.add(format(element));
		}
		return text.toString();
	}
	
	private static String format(double number) {
		if (number == Math.rint(number) && Math.abs(number) < 1e15) return Long.toString((long) number);
		if (Double.isNaN(number) || Double.isInfinite(number)) return Double.toString(number);
		BigDecimal rounded = new BigDecimal(number).round(new MathContext(10)).stripTrailingZeros();
		int exponent = rounded.precision() - rounded.scale() - 1;
		return exponent >= -6 && exponent < 15 ? rounded.toPlainString() : rounded.toString();
	}
}
