/*
 * Stand-in for arity's Symbols (arity is not served by any registry here), written from the
 * calculator's calls only. The arithmetic is handed on to javaluator's DoubleEvaluator; this class
 * adds what the calculator's keys type and javaluator lacks: the prefix √, the postfix ! and π.
 */
package org.javia.arity;

import com.fathzer.soft.javaluator.Constant;
import com.fathzer.soft.javaluator.DoubleEvaluator;
import com.fathzer.soft.javaluator.Operator;
import com.fathzer.soft.javaluator.Parameters;

import java.util.Iterator;

public class Symbols {
    private static final Operator SQRT = new Operator("\u221A", 1, Operator.Associativity.RIGHT, 3);
    private static final Operator FACTORIAL = new Operator("!", 1, Operator.Associativity.LEFT, 5);
    private static final Constant PI = new Constant("\u03C0");

    private final DoubleEvaluator evaluator;

    public Symbols() {
        Parameters parameters = DoubleEvaluator.getDefaultParameters();
        parameters.add(SQRT);
        parameters.add(FACTORIAL);
        parameters.add(PI);
        evaluator = new DoubleEvaluator(parameters) {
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

    /** n! for a whole n from 0 on; other values have none here and give NaN. */
    private static double factorial(double n) {
        if (n < 0 || n != Math.rint(n)) {
            return Double.NaN;
        }
        double result = 1;
        for (int i = 2; i <= n; i++) {
            result *= i;
        }
        return result;
    }
}
