/*
 * Parses and evaluates an expression text in one pass, computing each value as soon as its syntax
 * is recognised instead of building a tree. eval runs semicolon-separated statements through
 * assignment, which descends through additive, term, unary, postfix and primary; primary goes back
 * to assignment for parentheses, brackets and call arguments. All parsing methods share the cursor
 * pos and the flag afterOperand: each reads from pos and leaves it just past what it consumed.
 * Named calls go through call, which routes pooled statistics, two-array statistics and
 * fixed-arity numeric functions to separate helpers.
 */
package cn.melvavia.expression_parser.api;

import cn.melvavia.expression_parser.ast.Value;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Evaluates the calculator's expression language by recursive descent, one method a precedence
 * level. Each error is an IllegalArgumentException whose message names the cause.
 */
public class ExpressionEvaluator {
	
	/**
	 * Each name is padded by spaces, so searching for " f " matches only whole names. function
	 * uses it to tell a known name given the wrong argument count from an unknown name.
	 */
	private static final String FUNCTIONS = " sin cos tan asin acos atan atan2 deg rad sinh cosh tanh asinh acosh atanh"
		+ " exp ln log log2 sqrt cbrt root round floor ceil abs sign gcd lcm"
		+ " normpdf normcdf binompdf binomcdf poissonpdf poissoncdf perm comb ";
	
	private final String text;
	private final Map<String, Object> context;
	/**
	 * Index of the next unread character; whitespace before it is skipped only when next is
	 * called, not when pos moves.
	 */
	private int pos;
	// True right after a number or ")", where implicit multiplication may follow.
	private boolean afterOperand;
	
	private ExpressionEvaluator(String text, Map<String, Object> context) {
		this.text = text;
		this.context = context;
	}
	
	/**
	 * Runs the statements of the expression; names assigned are stored in the context as Values.
	 * @return the value of the last statement
	 */
	public static Value eval(String expression, Map<String, Object> context) {
		ExpressionEvaluator evaluator = new ExpressionEvaluator(expression, context);
		// Each statement after a ';' replaces the result, so only the last value is returned,
		// while assignments made by earlier statements stay in the context.
		Value result = evaluator.assignment();
		while (evaluator.eat(';')) {
			result = evaluator.assignment();
		}
		// Anything left after the last statement is an error, such as the x in "2 x"; peek returns
		// 0 only at the end of the text.
		if (evaluator.peek() != 0) throw evaluator.unexpected();
		return result;
	}
	
	// ========== 语法 ==========
	
	private Value assignment() {
		// Looks ahead for a name followed by '='. When there is none, pos is rewound so the lower
		// levels read the name again as a variable or call. Recursing into assignment binds "b = c
		// = 3" right to left, storing 3 under c and then under b.
		int start = pos;
		String name = name();
		if (name != null && eat('=')) {
			Value value = assignment();
			context.put(name, value);
			return value;
		}
		pos = start;
		return additive();
	}
	
	private Value additive() {
		Value left = term();
		while (true) {
			// Left-associative: each pass folds the next term into left, so 10-4-3 is (10-4)-3 =
			// 3.
			if (eat('+')) left = new Value(left.number() + term().number());
			else if (eat('-')) left = new Value(left.number() - term().number());
			else return left;
		}
	}
	
	private Value term() {
		Value left = unary();
		while (true) {
			// Implicit multiplication needs afterOperand and an operand starting exactly at pos,
			// with no space between; "2pi" is 2*pi, but "2 x" stops here and fails in eval. It
			// takes a unary like '*', so "2^3(2)" is 8*2 = 16, because the 3 left afterOperand
			// true.
			if (afterOperand && pos < text.length() && startsOperand(text.charAt(pos))) left = new Value(left.number() * unary().number());
			else if (eat('*')) left = new Value(left.number() * unary().number());
			else if (eat('/')) left = new Value(left.number() / divisor(unary()));
			else if (eat('%')) left = new Value(left.number() % divisor(unary()));
			else return left;
		}
	}
	
	private Value unary() {
		// A sign applies to a whole unary, including any power, so -2^2 is -(2^2) = -4.
		if (eat('-')) return new Value(-unary().number());
		if (eat('+')) return new Value(unary().number());
		Value base = postfix();
		// The exponent is parsed by unary, which gives right associativity and allows a sign:
		// 2^3^2 = 2^9 = 512 and 2^-1 = 0.5.
		return eat('^') ? new Value(Math.pow(base.number(), unary().number())) : base;
	}
	
	private Value postfix() {
		Value value = primary();
		while (eat('!')) {
			value = new Value(factorial(value.number()));
			// Clearing the flag means a digit right after "3!" is not read as a factor, so "3!2"
			// fails instead of giving 12.
			afterOperand = false;
		}
		return value;
	}
	
	private Value primary() {
		char c = peek();
		Value value;
		if (eat('(')) {
			// Parentheses restart at assignment, so "(x = 2)" both stores 2 and yields it.
			value = assignment();
			expect(')');
		} else if (eat('[')) {
			double[] array = numbers(list(']'));
			// Array elements must be plain numbers, because numbers calls Value.number on each
			// one. An array also ends implicit multiplication.
			afterOperand = false;
			return new Value(array);
		} else if (Character.isDigit(c) || c == '.') {
			value = new Value(number());
		} else {
			String name = name();
			if (name == null) throw unexpected();
			// A bare variable returns with the flag cleared, so it never takes implicit
			// multiplication. A call falls through to the line that sets the flag again, so
			// "sin(1)2" multiplies.
			afterOperand = false;
			// The '(' must come directly after the name; in "sin (1)", sin is looked up as a
			// variable and fails as unknown.
			if (pos < text.length() && text.charAt(pos) == '(') {
				pos++;
				value = call(name, list(')'));
			} else {
				return variable(name);
			}
		}
		afterOperand = true;
		return value;
	}
	
	private double number() {
		// Setting pos to next() first skips leading whitespace, so start is the first digit or
		// point.
		int start = pos = next();
		skipDigits();
		if (pos < text.length() && text.charAt(pos) == '.') {
			pos++;
			skipDigits();
		}
		// A lone "." is rejected; rewinding pos makes unexpected report the '.' rather than what
		// follows it.
		if (pos - start == 1 && text.charAt(start) == '.') {
			pos = start;
			throw unexpected();
		}
		// An e is an exponent only when digits, or a sign and digits, follow it.
		int exponent = pos + 1;
		// "2e3" reads as 2000 and "1.5E+3" as 1500. In "2e" nothing follows the e, so it is left
		// for variable and becomes 2*e by implicit multiplication.
		if (exponent < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
			if (text.charAt(exponent) == '+' || text.charAt(exponent) == '-') exponent++;
			if (exponent < text.length() && Character.isDigit(text.charAt(exponent))) {
				pos = exponent;
				skipDigits();
			}
		}
		return Double.parseDouble(text.substring(start, pos));
	}
	
	private Value variable(String name) {
		Object value = context.get(name);
		// Context entries are checked before the constants, so a stored pi replaces Math.PI. The
		// cast requires every context value to be a Value.
		if (value != null) return (Value) value;
		if (name.equals("pi")) return new Value(Math.PI);
		if (name.equals("e")) return new Value(Math.E);
		throw new IllegalArgumentException("unknown variable " + name);
	}
	
	private List<Value> list(char close) {
		List<Value> items = new ArrayList<>();
		// An immediate close gives an empty list, as in "[]" or "mean()". Otherwise items are full
		// assignments separated by commas.
		if (eat(close)) return items;
		do {
			items.add(assignment());
		} while (eat(','));
		expect(close);
		return items;
	}
	
	private String name() {
		int start = next();
		// Returns null without moving pos when no letter or '_' starts here, so callers can go on
		// to try other forms.
		if (start == text.length() || !(Character.isLetter(text.charAt(start)) || text.charAt(start) == '_')) return null;
		pos = start;
		while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
			pos++;
		}
		return text.substring(start, pos);
	}
	
	private void skipDigits() {
		while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
			pos++;
		}
	}
	
	private static boolean startsOperand(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '(';
	}
	
	// Index of the next character that is not white space.
	private int next() {
		int i = pos;
		while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
			i++;
		}
		return i;
	}
	
	private char peek() {
		int i = next();
		return i < text.length() ? text.charAt(i) : 0;
	}
	
	private boolean eat(char c) {
		if (peek() != c) return false;
		// Skips any whitespace, then consumes the single matched character.
		pos = next() + 1;
		return true;
	}
	
	private void expect(char c) {
		if (!eat(c)) throw new IllegalArgumentException("missing " + c);
	}
	
	private IllegalArgumentException unexpected() {
		int i = next();
		return new IllegalArgumentException(i < text.length() ? "unexpected character '" + text.charAt(i) + "'" : "unexpected end of input");
	}
	
	// ========== 函数 ==========
	
	private static double divisor(Value value) {
		double d = value.number();
		if (d == 0) throw new IllegalArgumentException("division by zero");
		return d;
	}
	
	private static Value call(String f, List<Value> args) {
		switch (f) {
			case "min": case "max": case "sum": case "count": case "mean": case "median": case "range":
			case "var": case "varp": case "std": case "stdp":
				// Pooled statistics flatten every argument, numbers and arrays alike, into one
				// list, so min(3, [1, 2]) is the minimum of 3, 1 and 2.
				return new Value(statistic(f, args.stream().flatMapToDouble(arg -> Arrays.stream(arg.numbers())).toArray()));
			case "cov": case "corr": case "slope": case "intercept":
				// Exactly two arguments are needed; a plain number counts as a one-element array
				// through numbers().
				if (args.size() != 2) throw new IllegalArgumentException("wrong number of arguments for " + f);
				return new Value(pair(f, args.get(0).numbers(), args.get(1).numbers()));
		}
		// All remaining functions take plain numbers only; an array argument fails inside
		// Value.number.
		return new Value(function(f, numbers(args)));
	}
	
	/**
	 * The values as numbers; an array among them is an error.
	 */
	private static double[] numbers(List<Value> values) {
		return values.stream().mapToDouble(Value::number).toArray();
	}
	
	private static double function(String f, double[] a) {
		// Missing arguments default to 0, so round with one argument rounds to scale 0.
		double x = a.length > 0 ? a[0] : 0, y = a.length > 1 ? a[1] : 0, z = a.length > 2 ? a[2] : 0;
		// The key joins name and argument count, as in "log:2"; any other count falls through to
		// the error below.
		switch (f + ":" + a.length) {
			case "sin:1": return Math.sin(x);
			case "cos:1": return Math.cos(x);
			case "tan:1": return Math.tan(x);
			case "asin:1": return Math.asin(x);
			case "acos:1": return Math.acos(x);
			case "atan:1": return Math.atan(x);
			// Math.atan2 takes y then x, so atan2(1, -1) is the angle of the point (-1, 1), 3π/4 ≈
			// 2.356.
			case "atan2:2": return Math.atan2(x, y);
			case "deg:1": return Math.toDegrees(x);
			case "rad:1": return Math.toRadians(x);
			case "sinh:1": return Math.sinh(x);
			case "cosh:1": return Math.cosh(x);
			case "tanh:1": return Math.tanh(x);
			case "asinh:1": return Math.log(x + Math.sqrt(x * x + 1));
			case "acosh:1": return Math.log(x + Math.sqrt(x * x - 1));
			case "atanh:1": return Math.log((1 + x) / (1 - x)) / 2;
			case "exp:1": return Math.exp(x);
			case "ln:1": return Math.log(x);
			case "log:1": return Math.log10(x);
			// The second argument is the base: log(8, 2) = ln 8 / ln 2 = 3.
			case "log:2": return Math.log(x) / Math.log(y);
			case "log2:1": return Math.log(x) / Math.log(2);
			case "sqrt:1": return Math.sqrt(x);
			case "cbrt:1": return Math.cbrt(x);
			// For a negative x and an odd index y, the root of -x is taken and negated, so
			// root(-32, 5) = -(32^(1/5)) = -2; every other case goes straight to Math.pow.
			case "root:2": return x < 0 && y % 2 == 1 ? -Math.pow(-x, 1 / y) : Math.pow(x, 1 / y);
			case "round:1":
			// BigDecimal.valueOf starts from the double's shortest decimal string, and HALF_UP
			// rounds ties away from zero: round(-2.5) = -3 and round(3.14159, 2) = 3.14. The scale
			// is y cast to int.
			case "round:2": return BigDecimal.valueOf(x).setScale((int) y, RoundingMode.HALF_UP).doubleValue();
			case "floor:1": return Math.floor(x);
			case "ceil:1": return Math.ceil(x);
			case "abs:1": return Math.abs(x);
			case "sign:1": return Math.signum(x);
			case "gcd:2": return gcd(x, y);
			// A zero product returns 0 before any division by gcd; otherwise lcm(4, 6) = 24 / 2 =
			// 12.
			case "lcm:2": return x * y == 0 ? 0 : Math.abs(x * y) / gcd(x, y);
			case "normpdf:3": return Math.exp(-(x - y) * (x - y) / (2 * z * z)) / (z * Math.sqrt(2 * Math.PI));
			case "normcdf:3": return (1 + erf((x - y) / (z * Math.sqrt(2)))) / 2;
			// Arguments are trials n = x, success probability p = y and successes k = z:
			// binompdf(10, 0.5, 5) = 252 * 0.5^10 = 0.24609375.
			case "binompdf:3": return comb(x, z) * Math.pow(y, z) * Math.pow(1 - y, x - z);
			case "binomcdf:3":
				double binomial = 0;
				// Adds the pdf terms for every k from 0 up to z.
				for (int k = 0; k <= z; k++) {
					binomial += comb(x, k) * Math.pow(y, k) * Math.pow(1 - y, x - k);
				}
				return binomial;
			case "poissonpdf:2": return Math.exp(-x) * Math.pow(x, y) / factorial(y);
			// Rate x and count y are summed from k = 0: poissoncdf(2, 1) = e^-2 * (1 + 2) ≈ 0.406.
			case "poissoncdf:2":
				double poisson = 0;
				for (int k = 0; k <= y; k++) {
					poisson += Math.exp(-x) * Math.pow(x, k) / factorial(k);
				}
				return poisson;
			// Permutations are C(n, r) * r!, so perm(10, 3) = 120 * 6 = 720.
			case "perm:2": return comb(x, y) * factorial(y);
			case "comb:2": return comb(x, y);
		}
		// With the padded search, "sin(1, 2)" reports a wrong number of arguments, while "foo(1)"
		// reports an unknown function.
		throw new IllegalArgumentException((FUNCTIONS.contains(" " + f + " ") ? "wrong number of arguments for " : "unknown function ") + f);
	}
	
	private static double statistic(String f, double[] v) {
		int n = v.length;
		// Empty input, such as mean() or mean([]), is an error here rather than a 0/0 result.
		if (n == 0) throw new IllegalArgumentException(f + " of no numbers");
		// Sorting a copy leaves v in argument order for the sums below.
		double[] sorted = v.clone();
		Arrays.sort(sorted);
		double sum = 0, squares = 0;
		for (double d : v) sum += d;
		double mean = sum / n;
		for (double d : v) squares += (d - mean) * (d - mean);
		switch (f) {
			case "min": return sorted[0];
			case "max": return sorted[n - 1];
			case "sum": return sum;
			case "count": return n;
			case "mean": return mean;
			// Averaging two middle indices covers both parities: n = 4 uses sorted[1] and
			// sorted[2], and n = 3 uses sorted[1] twice.
			case "median": return (sorted[(n - 1) / 2] + sorted[n / 2]) / 2;
			case "range": return sorted[n - 1] - sorted[0];
			// Sample variance divides by n - 1, so var(1, 2, 3, 4) = 5 / 3, and a single number
			// gives 0 / 0, which is NaN.
			case "var": return squares / (n - 1);
			case "varp": return squares / n;
			case "std": return Math.sqrt(squares / (n - 1));
			// call passes only the listed names, so stdp is the only one that reaches the default.
			default: return Math.sqrt(squares / n);
		}
	}
	
	/**
	 * cov, corr, slope and intercept of xs and ys.
	 */
	private static double pair(String f, double[] xs, double[] ys) {
		if (xs.length != ys.length) throw new IllegalArgumentException("arrays of different lengths");
		// The means come from statistic, so empty arrays fail there with "mean of no numbers".
		double mx = statistic("mean", xs), my = statistic("mean", ys), sxy = 0, sxx = 0, syy = 0;
		for (int i = 0; i < xs.length; i++) {
			sxy += (xs[i] - mx) * (ys[i] - my);
			sxx += (xs[i] - mx) * (xs[i] - mx);
			syy += (ys[i] - my) * (ys[i] - my);
		}
		switch (f) {
			case "cov": return sxy / (xs.length - 1);
			case "corr": return sxy / Math.sqrt(sxx * syy);
			case "slope": return sxy / sxx;
			// intercept = my - slope * mx. For [1, 2, 3] and [3, 5, 7]: sxy = 4 and sxx = 2, so
			// the slope is 2 and the intercept is 5 - 2*2 = 1.
			default: return my - sxy / sxx * mx;
		}
	}
	
	private static double factorial(double n) {
		// Rejects negatives and fractions; NaN also fails here, since NaN never equals rint(NaN).
		if (n < 0 || n != Math.rint(n)) throw new IllegalArgumentException("factorial needs a whole number from 0");
		double product = 1;
		// The loop stops once the product overflows to infinity, just past 170!, so a huge n
		// returns at once instead of counting up to n.
		for (int i = 2; i <= n && product != Double.POSITIVE_INFINITY; i++) {
			product *= i;
		}
		return product;
	}
	
	private static double comb(double n, double r) {
		double product = 1;
		for (int i = 1; i <= r; i++) {
			// After step i the product equals C(n - r + i, i), so dividing at each step keeps it
			// whole for whole inputs. Any r below 1 returns 1.
			product = product * (n - r + i) / i;
		}
		return product;
	}
	
	private static double gcd(double a, double b) {
		// Euclid's algorithm on doubles: gcd(12, 18) goes (12, 18) → (18, 12) → (12, 6) → (6, 0)
		// and returns 6; the final abs makes the result positive for negative inputs.
		while (b != 0) {
			double rest = a % b;
			a = b;
			b = rest;
		}
		return Math.abs(a);
	}
	
	/**
	 * The error function, from its series erf(x) = 2/sqrt(pi) e^(-x^2) sum 2^n x^(2n+1) / (1*3*...*(2n+1)),
	 * whose terms are all positive; beyond |x| = 6 it is 1 or -1 to double precision.
	 */
	private static double erf(double x) {
		// Past |x| = 6 the result rounds to ±1 in double precision, so the series is skipped.
		if (Math.abs(x) > 6) return Math.signum(x);
		double term = x, sum = x;
		// Each term is the previous one times 2x²/(2n+1). The loop stops once a term falls below
		// 1e-17 of the sum, or after 500 terms.
		for (int n = 1; n < 500 && Math.abs(term) > 1e-17 * Math.abs(sum); n++) {
			term *= 2 * x * x / (2 * n + 1);
			sum += term;
		}
		return 2 / Math.sqrt(Math.PI) * Math.exp(-x * x) * sum;
	}
}
