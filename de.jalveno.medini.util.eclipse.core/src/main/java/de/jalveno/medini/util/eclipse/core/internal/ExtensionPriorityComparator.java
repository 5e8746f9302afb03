/*
 * Ranks Eclipse configuration elements by their "priority" attribute so that a sort puts the
 * highest-ranked first. The rank is the attribute's index in values, so highest=0, high=1,
 * normal=2, low=3, lowest=4 and default=5, which places "default" even after missing or unknown
 * priorities.
 */
package de.jalveno.medini.util.eclipse.core.internal;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class ExtensionPriorityComparator implements Comparator<IConfigurationElement> {
	private static final String PRIOROTY_ATTRIBUTE = "priority";
	
	private static final String PRIOROTY_HIGHEST = "highest";
	private static final String PRIOROTY_HIGH = "high";
	private static final String PRIOROTY_NORMAL = "normal";
	private static final String PRIOROTY_LOW = "low";
	private static final String PRIOROTY_LOWEST = "lowest";
	private static final String PRIOROTY_DEFAULT = "default";	
	private List<String> values = Arrays.asList(new String[] {PRIOROTY_HIGHEST, PRIOROTY_HIGH, PRIOROTY_NORMAL, PRIOROTY_LOW, PRIOROTY_LOWEST, PRIOROTY_DEFAULT});

	@Override
	public int compare(IConfigurationElement element1, IConfigurationElement element2) {
		// compare priority attributes; higher priorities sort first, missing or unknown ones count as lowest
		
		String p1 = element1.getAttribute(PRIOROTY_ATTRIBUTE);
		String p2 = element2.getAttribute(PRIOROTY_ATTRIBUTE);
		
		p1 = p1 == null ? PRIOROTY_LOWEST : p1;
		p2 = p2 == null ? PRIOROTY_LOWEST : p2;
		
		int pi1 = values.indexOf(p1);

		pi1 = pi1 != -1 ? pi1 : values.indexOf(PRIOROTY_LOWEST);
		
		int pi2 = values.indexOf(p2);
		
		pi2 = pi2 != -1 ? pi2 : values.indexOf(PRIOROTY_LOWEST);
		
		// Indices lie in 0..5, so subtracting cannot overflow; for example, "high" (1) against
		// "low" (3) gives -2 and "high" sorts first.
		return pi1 - pi2;
	}
	
}
