/*
 * Single-method contract deciding whether text matches an expression.
 */
package app.ui;

public interface Validator
{
  public boolean matches(String text, String expression);
}
