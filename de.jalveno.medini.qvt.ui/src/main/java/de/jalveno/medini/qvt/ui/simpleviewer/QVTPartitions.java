/*
 * Constant names for a document partitioning and its partition types: single-line, multi-line and
 * doc comments, and string and character literals.
 */
package de.jalveno.medini.qvt.ui.simpleviewer;

public interface QVTPartitions {

    final static String JAVA_PARTITIONING            = "___java_partitioning";
    final static String JAVA_SINGLE_LINE_COMMENT     = "__java_singleline_comment";
    final static String JAVA_MULTI_LINE_COMMENT      = "__java_multiline_comment";
    final static String JAVA_DOC                     = "__java_javadoc";
    final static String JAVA_STRING                  = "__java_string";
    final static String JAVA_CHARACTER               = "__java_character";

}
