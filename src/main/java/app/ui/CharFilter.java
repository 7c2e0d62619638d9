/*
 * Predicate that decides whether a single character code is accepted.
 */
package app.ui;

public interface CharFilter {
    boolean accepts(int charCode);
	
}
