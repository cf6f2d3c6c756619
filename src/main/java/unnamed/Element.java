/*
 * Abstract base with only a protected constructor; subclasses supply all behavior.
 */
package unnamed;

public abstract class Element {

	protected Element() {
	}
}
