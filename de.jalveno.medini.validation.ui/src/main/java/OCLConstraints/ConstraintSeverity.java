package OCLConstraints;

import org.eclipse.emf.common.util.Enumerator;

/**
 * How bad a violation of a constraint is.
 */
public enum ConstraintSeverity implements Enumerator {
	NOTE(0, "note"),
	WARNING(1, "warning"),
	ERROR(2, "error");

	private final int value;

	private final String literal;

	private ConstraintSeverity(int value, String literal) {
		this.value = value;
		this.literal = literal;
	}

	/** @return the literal with that value, null if none */
	public static ConstraintSeverity get(int value) {
		switch (value) {
		case 0:
			return NOTE;
		case 1:
			return WARNING;
		case 2:
			return ERROR;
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
