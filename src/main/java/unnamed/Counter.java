/*
 * Mutable holder for a single int count, with no methods.
 */
package unnamed;

public final class Counter {

	int count;
}
