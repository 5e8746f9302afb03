/*
 * Part of the stand-in for the QVT relations engine (the engine is not served by any registry and would
 * outgrow all its callers): splits QVT and OCL text into tokens with their positions.
 */
package de.jalveno.emf.qvt;

import java.util.ArrayList;
import java.util.List;

import org.oslo.ocl20.semantics.SemanticsVisitable;

class Tokens {

	static class Token {
		final String text;
		final int line, column, endLine, endColumn;

		Token(String text, int line, int column, int endLine, int endColumn) {
			this.text = text;
			this.line = line;
			this.column = column;
			this.endLine = endLine;
			this.endColumn = endColumn;
		}

		boolean is(String s) {
			return text.equals(s);
		}

		boolean isName() {
			return Character.isJavaIdentifierStart(text.charAt(0));
		}

		@Override
		public String toString() {
			return text;
		}
	}

	private static final String[] SYMBOLS = {"->", "::", "<>", "<=", ">=", "::="};

	/** @return the tokens of the text; lines are shifted by the delta */
	static List<Token> split(String text, int lineDelta) {
		List<Token> tokens = new ArrayList<Token>();
		int line = 1, column = 1, i = 0, n = text.length();
		while (i < n) {
			char c = text.charAt(i);
			int start = i, startLine = line, startColumn = column;
			if (c == '\n') {
				i++;
				line++;
				column = 1;
				continue;
			}
			if (Character.isWhitespace(c)) {
				i++;
				column++;
				continue;
			}
			if (text.startsWith("--", i) || text.startsWith("//", i)) {
				while (i < n && text.charAt(i) != '\n') {
					i++;
				}
				continue;
			}
			if (text.startsWith("/*", i)) {
				int end = text.indexOf("*/", i + 2);
				end = end < 0 ? n : end + 2;
				for (; i < end; i++) {
					if (text.charAt(i) == '\n') {
						line++;
						column = 1;
					} else {
						column++;
					}
				}
				continue;
			}
			if (Character.isJavaIdentifierStart(c)) {
				while (i < n && Character.isJavaIdentifierPart(text.charAt(i))) {
					i++;
				}
			} else if (Character.isDigit(c)) {
				while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
					i++;
				}
			} else if (c == '\'' || c == '"') {
				i++;
				while (i < n && text.charAt(i) != c && text.charAt(i) != '\n') {
					i++;
				}
				i = Math.min(i + 1, n);
			} else {
				i++;
				for (String symbol : SYMBOLS) {
					if (text.startsWith(symbol, start)) {
						i = start + symbol.length();
					}
				}
			}
			column += i - start;
			tokens.add(new Token(text.substring(start, i), startLine + lineDelta, startColumn, line + lineDelta, column));
		}
		return tokens;
	}

	/** gives the node the positions from the first token's start to the last token's end */
	static <T extends SemanticsVisitable> T position(T node, Token first, Token last) {
		node.beginLine = first.line;
		node.beginColumn = first.column;
		node.endLine = last.endLine;
		node.endColumn = last.endColumn;
		return node;
	}
}
