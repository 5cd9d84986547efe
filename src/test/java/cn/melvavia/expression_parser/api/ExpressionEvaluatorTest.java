/*
 * Checks the evaluator against printed results. Most tests pass pairs of expression and expected
 * output to check, which evaluates each expression in a fresh empty map and compares
 * Value.toString. The error test compares exception messages instead. The last test also feeds
 * printed outputs back in and expects the same text, so the printed forms read back as the same
 * value.
 */
package cn.melvavia.expression_parser.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.melvavia.expression_parser.ast.Value;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The rules of the expression language, each case as expression and printed result.
 */
class ExpressionEvaluatorTest {
	
	/**
	 * Cases alternate expression and expected text; the expression doubles as the failure message.
	 */
	private static void check(String... cases) {
		for (int i = 0; i < cases.length; i += 2) {
			assertEquals(cases[i + 1], ExpressionEvaluator.eval(cases[i], new HashMap<>()).toString(), cases[i]);
		}
	}
	
	@Test
	void precedenceAssociativityUnaryAndFactorial() {
		check("2+3*4", "14", "10-4-3", "3", "8/4/2", "1", "7 % 3", "1", "2^3^2", "512", "-2^2", "-4", "2^-1", "0.5",
			"--3", "3", "5!", "120", "3!^2", "36", "0!", "1", "2*-3", "-6");
	}
	
	@Test
	void implicitMultiplication() {
		// "2e" is 2 times e, while "2e3" and "1.5E+3" are exponent notation.
		check("2pi", "6.283185307", "3(4+1)", "15", "(1+2)(3+4)", "21", "2sin(pi/2)", "2", "2e", "5.436563657",
			"2e3", "2000", "1.5E+3", "1500", "2E-4", "0.0002", ".5", "0.5", "2^3(2)", "16");
	}
	
	@Test
	void statementsAssignIntoContext() {
		Map<String, Object> context = new HashMap<>();
		// A context entry named pi replaces the built-in constant, so "a + pi" gives 2 + 3 = 5;
		// the second call sees a because the same map is passed to both calls.
		context.put("pi", new Value(3));
		assertEquals("6", ExpressionEvaluator.eval("a = 2; b = c = 3; a*b", context).toString());
		assertEquals("3", context.get("c").toString());
		assertEquals("5", ExpressionEvaluator.eval("a + pi", context).toString());
	}
	
	@Test
	void arraysAndPooledStatistics() {
		// The eight numbers have mean 5 and squared deviations summing to 32, so std = √(32/7) ≈
		// 2.138 and stdp = √(32/8) = 2.
		check("[1, 2.5, 3]", "[1, 2.5, 3]", "[]", "[]", "min(3, [1, 2])", "1", "max([3, 1], 2)", "3", "sum(1, [2, 3])", "6",
			"count([1, 2], 3)", "3", "mean(1, 2, 3, 10)", "4", "median(3, 1, 2)", "2", "median(1, 2, 3, 10)", "2.5",
			"range(1, 10)", "9", "var(1, 2, 3, 4)", "1.666666667", "varp(1, 2, 3, 4)", "1.25",
			"std(2, 4, 4, 4, 5, 5, 7, 9)", "2.138089935", "stdp([2, 4, 4, 4, 5, 5, 7, 9])", "2");
	}
	
	@Test
	void functionsOfNumbers() {
		check("atan2(1, -1)", "2.35619449", "deg(pi)", "180", "asinh(1)", "0.881373587", "atanh(0.5)", "0.5493061443",
			"log(1000)", "3", "log(8, 2)", "3", "log2(1024)", "10", "root(-32, 5)", "-2", "round(2.5)", "3",
			"round(-2.5)", "-3", "round(3.14159, 2)", "3.14", "sign(-3)", "-1", "gcd(12, 18)", "6", "lcm(4, 6)", "12");
	}
	
	@Test
	void distributionsCorrelationAndRegression() {
		check("normpdf(0, 0, 1)", "0.3989422804", "normcdf(1.96, 0, 1)", "0.9750021049", "normcdf(-1, 0, 1)", "0.1586552539",
			"normcdf(90, 100, 15)", "0.2524925375", "binompdf(10, 0.5, 5)", "0.24609375", "binomcdf(10, 0.5, 5)", "0.623046875",
			"poissonpdf(2, 0)", "0.1353352832", "poissoncdf(2, 1)", "0.4060058497", "perm(10, 3)", "720", "comb(52, 5)", "2598960",
			"cov([1, 2, 3], [2, 4, 6])", "2", "corr([1, 2, 3, 4], [2, 4, 5, 9])", "0.9647638212",
			"slope([1, 2, 3], [3, 5, 7])", "2", "intercept([1, 2, 3], [3, 5, 7])", "1");
	}
	
	@Test
	void errorsNameTheirCause() {
		// "2 x" fails because the space blocks implicit multiplication, so eval meets a leftover
		// x.
		String[] cases = {"1+", "unexpected end of input", "1+)", "unexpected character ')'", "2 x", "unexpected character 'x'",
			"(1+2", "missing )", "[1, 2", "missing ]", "foo", "unknown variable foo", "foo(1)", "unknown function foo",
			"sin(1, 2)", "wrong number of arguments for sin", "cov([1])", "wrong number of arguments for cov",
			"[1, 2] + 1", "array where a number is needed", "(-1)!", "factorial needs a whole number from 0",
			"2.5!", "factorial needs a whole number from 0", "1/0", "division by zero", "5 % 0", "division by zero",
			"corr([1, 2], [1])", "arrays of different lengths", "mean()", "mean of no numbers"};
		for (int i = 0; i < cases.length; i += 2) {
			String expression = cases[i];
			assertEquals(cases[i + 1], assertThrows(IllegalArgumentException.class,
				() -> ExpressionEvaluator.eval(expression, new HashMap<>())).getMessage(), expression);
		}
	}
	
	@Test
	void printedFormsReadBackAsTheSameValue() {
		// 123456789012.5 is not whole, so it prints at 10 significant digits as 123456789000.
		// Whole numbers from 1e15 up, such as 7.2E+18, print in exponent form.
		check("120", "120", "-3", "-3", "1/3", "0.3333333333", "sin(pi)", "1.224646799E-16", "7.2E+18", "7.2E+18",
			"2^60", "1.152921505E+18", "123456789012.5", "123456789000", "0.000001234", "0.000001234");
		// Each printed form is evaluated again and must print the same text.
		for (String printed : new String[] {"0.3333333333", "1.224646799E-16", "7.2E+18", "1.152921505E+18", "[1, 2.5, 3]"}) {
			check(printed, printed);
		}
	}
}
