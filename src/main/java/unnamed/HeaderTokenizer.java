/*
 * Splits a header-like string into tokens: each nextToken call skips whitespace, reads one token
 * from pos, stores its kind in tokenType and its text in tokenValue, and returns the kind. Kinds
 * are START, STRING, UNKNOWN, EOI, or the character code of '/', ';' or '='. When inQuotes is set,
 * the text up to the separator becomes one STRING with backslash escapes removed.
 */
package unnamed;

public class HeaderTokenizer {
	public String input;
	public int pos;
	public int length;
	public int tokenType;
	public String tokenValue;
	public boolean inQuotes;
	public char separator;
	
	public HeaderTokenizer(String ha) {
		input = ha;
		pos = 0;
		length = ha.length();
		tokenType = HeaderTokenizer.START;
		tokenValue = "";
		inQuotes = false;
		separator = ';';
	}
	
	public int nextToken() {
		while (pos < length && Character.isWhitespace(input.charAt(pos)))
			pos++;
		if (pos < length) {
			char ch = input.charAt(pos);
	
			// inQuotes and separator are public and are not changed by this class, so callers
			// switch the mode.
			if (inQuotes) { 
				if (ch == ';' || ch == '=') {
					tokenType = ch;
					tokenValue = new Character(ch).toString();
					pos++;
				} else {
					int s = pos;
					boolean done = false;
					// The separator itself is not consumed and is left for the next call.
					while (pos < length && !done)
						if (input.charAt(pos) == separator) {
							done = true;
						} else
							pos++;
					tokenType = STRING;
					String string = input.substring(s, pos);
					// remove any backslash quoting
					int len = string.length();
					StringBuffer sb = new StringBuffer();
					sb.ensureCapacity(len);
					// A backslash keeps the next character literally, so x\"y becomes x"y, while a
					// trailing lone backslash is kept.
					for (int i = 0; i < len; i++) {
						char c = string.charAt(i);
						if (c == '\\') {
							if (i < len - 1)
								sb.append(string.charAt(++i));
							else
								sb.append(c);
						} else
							sb.append(c);
					}
					tokenValue = sb.toString();
				}
			} else if (isTokenChar(ch)) {
				int start = pos;
				while (pos < length && isTokenChar(input.charAt(pos)))
					pos++;
				tokenType = STRING;
				tokenValue = input.substring(start, pos);
			} else if (ch == '/' || ch == ';' || ch == '=') {
				tokenType = ch;
				tokenValue = new Character(ch).toString();
				pos++;
			} else {
				// Other special characters such as '"' or ',' become one-character UNKNOWN tokens.
				tokenType = UNKNOWN;
				tokenValue = new Character(ch).toString();
				pos++;
			}
		} else {
			// Once the input is used up, every further call returns EOI with a null value.
			tokenType = EOI;
			tokenValue = null;
		}
		return tokenType;
	}

	public static boolean isTokenChar(char ch) {
		// @formatter:off
		boolean cond = ch == '"'
				|| ch == ','
				|| ch == '/'
				|| ch == '('
				|| ch == ')'
				|| ch == ':'
				|| ch == ';'
				|| ch == '<'
				|| ch == '='
				|| ch == '>'
				|| ch == '?'
				|| ch == '@'
				|| ch == '['
				|| ch == '\\'
				|| ch == ']'
				|| Character.isISOControl(ch)
				|| Character.isWhitespace(ch);
		// @formatter:on
		return !cond;
	}

	public static final int START = 1;
	public static final int STRING = 2;
	
	private static final int UNKNOWN = 0;
	private static final int EOI = 5;

	/**
	 * Any code not listed maps to "really unknown".
	 */
	public static String describeType(int ttype) {
		switch (ttype) {
		case START:
			return "start";
		case STRING:
			return "string";
		case UNKNOWN:
			return "unknown";
		case EOI:
			return "EOI";
		case '=':
			return "'='";
		case '/':
			return "'/'";
		case ';':
			return "';'";
		default:
			return "really unknown";

		}
	}
}
