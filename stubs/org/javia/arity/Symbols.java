/*
 * Stand-in for arity's Symbols (arity is not served by any registry here), written from the
 * calculator's calls only. The arithmetic is handed on to javaluator's DoubleEvaluator; this class
 * adds what the calculator's keys type and javaluator lacks: the prefix √, the postfix !, π, and
 * operands side by side, which multiply.
 */
package org.javia.arity;

import com.fathzer.soft.javaluator.Constant;
import com.fathzer.soft.javaluator.DoubleEvaluator;
import com.fathzer.soft.javaluator.Function;
import com.fathzer.soft.javaluator.Operator;
import com.fathzer.soft.javaluator.Parameters;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Symbols {
    private static final Operator SQRT = new Operator("\u221A", 1, Operator.Associativity.RIGHT, 3);
    private static final Operator FACTORIAL = new Operator("!", 1, Operator.Associativity.LEFT, 5);
    private static final Constant PI = new Constant("\u03C0");

    private final DoubleEvaluator evaluator;
    private final List<String> functions = new ArrayList<String>();
    private final List<String> constants = new ArrayList<String>();
    /** Splits a run such as "2π" or "3sin" into a number and names, the longest name first. */
    private final Pattern parts;

    public Symbols() {
        Parameters parameters = DoubleEvaluator.getDefaultParameters();
        parameters.add(SQRT);
        parameters.add(FACTORIAL);
        parameters.add(PI);
        for (Function function : parameters.getFunctions()) {
            functions.add(function.getName());
        }
        for (Constant constant : parameters.getConstants()) {
            constants.add(constant.getName());
        }
        List<String> names = new ArrayList<String>(functions);
        names.addAll(constants);
        names.sort((a, b) -> b.length() - a.length());
        StringBuilder regex = new StringBuilder("[0-9.]+");
        for (String name : names) {
            regex.append('|').append(Pattern.quote(name));
        }
        parts = Pattern.compile(regex.append("|.").toString());
        evaluator = new DoubleEvaluator(parameters) {
            @Override
            protected Iterator<String> tokenize(String expression) {
                List<String> tokens = new ArrayList<String>();
                for (Iterator<String> chunks = super.tokenize(expression); chunks.hasNext();) {
                    Matcher part = parts.matcher(chunks.next());
                    while (part.find()) {
                        if (!tokens.isEmpty() && endsOperand(tokens.get(tokens.size() - 1)) && startsOperand(part.group())) {
                            tokens.add("*");
                        }
                        tokens.add(part.group());
                    }
                }
                // A √ right after ^ starts the power's operand; bracketed, it leaves the ^ to wait for it.
                for (int i = 1; i < tokens.size(); i++) {
                    if (tokens.get(i - 1).equals("^") && tokens.get(i).equals(SQRT.getSymbol())) {
                        tokens.add(operandEnd(tokens, i), ")");
                        tokens.add(i, "(");
                    }
                }
                return tokens.iterator();
            }

            @Override
            protected Double evaluate(Constant constant, Object context) {
                return constant.equals(Symbols.PI) ? Math.PI : super.evaluate(constant, context);
            }

            @Override
            protected Double evaluate(Operator operator, Iterator<Double> operands, Object context) {
                if (SQRT.equals(operator)) {
                    return Math.sqrt(operands.next());
                }
                if (FACTORIAL.equals(operator)) {
                    return factorial(operands.next());
                }
                return super.evaluate(operator, operands, context);
            }
        };
    }

    /** Evaluates the expression; malformed input throws SyntaxException. */
    public double eval(String expression) throws SyntaxException {
        try {
            return evaluator.evaluate(expression);
        } catch (IllegalArgumentException e) {
            throw new SyntaxException(e.getMessage());
        }
    }

    private boolean endsOperand(String token) {
        return token.matches("[0-9.]+|\\)|!") || constants.contains(token);
    }

    private boolean startsOperand(String token) {
        return token.matches("[0-9.]+|\\(|" + SQRT.getSymbol()) || constants.contains(token) || functions.contains(token);
    }

    /** The index after the operand from i on: its prefixes, a number, constant or bracket, its !s and a power of it. */
    private int operandEnd(List<String> tokens, int i) {
        while (i < tokens.size() && (tokens.get(i).equals(SQRT.getSymbol()) || tokens.get(i).equals("-") || functions.contains(tokens.get(i)))) {
            i++;
        }
        for (int depth = 0; i < tokens.size(); ) {
            depth += tokens.get(i).equals("(") ? 1 : tokens.get(i).equals(")") ? -1 : 0;
            i++;
            if (depth <= 0) {
                break;
            }
        }
        while (i < tokens.size() && tokens.get(i).equals("!")) {
            i++;
        }
        return i < tokens.size() && tokens.get(i).equals("^") ? operandEnd(tokens, i + 1) : i;
    }

    /** n! for a whole n from 0 on; other values have none here and give NaN. Past 170! it is infinite. */
    private static double factorial(double n) {
        if (n < 0 || n != Math.rint(n)) {
            return Double.NaN;
        }
        double result = 1;
        for (double i = 2; i <= n && result != Double.POSITIVE_INFINITY; i++) {
            result *= i;
        }
        return result;
    }
}
