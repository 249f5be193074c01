/*
 * Stand-in for arity's SyntaxException (arity is not served by any registry here), written from
 * the calculator's calls only: Symbols.eval throws it for input that is not a valid expression.
 */
package org.javia.arity;

public class SyntaxException extends Exception {
    public SyntaxException(String message) {
        super(message);
    }
}
