package OCLConstraints;

import org.eclipse.emf.common.util.Enumerator;

/**
 * When a constraint is checked: on every change, or when asked.
 */
public enum ConstraintMode implements Enumerator {
	LIVE(0, "live"),
	BATCH(1, "batch");

	private final int value;

	private final String literal;

	private ConstraintMode(int value, String literal) {
		this.value = value;
		this.literal = literal;
	}

	/** @return the literal with that value, null if none */
	public static ConstraintMode get(int value) {
		switch (value) {
		case 0:
			return LIVE;
		case 1:
			return BATCH;
		default:
			return null;
		}
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name();
	}

	public String getLiteral() {
		return literal;
	}
}
