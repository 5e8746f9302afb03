package de.jalveno.medini.qvt.ui.contentassist;

import java.util.Comparator;

/**
 * Comparator that orders completion proposals by their display string 
 * lexicographically, case-insensitive.  
 * 
 */
public class QVTProposalComparator implements Comparator {

	/*
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object o1, Object o2) {
		// Both arguments must be QVTCompletionProposal. Ordering ignores case, so "abc" sorts
		// before "Abd".
		QVTCompletionProposal c1 = (QVTCompletionProposal) o1;
		QVTCompletionProposal c2 = (QVTCompletionProposal) o2;
		return c1.getDisplayString().compareToIgnoreCase(c2.getDisplayString());
	}

}
