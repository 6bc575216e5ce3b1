/*
 * SAX handler that flattens markup into plain text in a caller-supplied StringBuilder, capped at
 * maxLength. Character data has non-breaking spaces and whitespace runs collapsed to single
 * spaces. When blockAware is set, list items get a "* " prefix, and closing p, br, li or h1 to h6
 * tags add a newline. Reaching the cap appends "...", sets truncated and throws SAXException to
 * stop parsing, so callers must catch that exception and check truncated.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HtmlTextExtractor extends DefaultHandler {
    public StringBuilder builder;
    /**
     * The limit counts against the builder's whole length, including any text it held before
     * parsing began.
     */
    public int maxLength;
    public boolean blockAware;
    // True if text has been truncated.
    public boolean truncated;

    public Pattern newlinePattern;
    public Pattern spacePattern;

    public HtmlTextExtractor(StringBuilder builder, int maxLength, boolean blockAware) {
        this.builder = builder;
        this.maxLength = maxLength;
        this.blockAware = blockAware;
        truncated = false;

        newlinePattern = Pattern.compile("\r?\n+");
        spacePattern = Pattern.compile("\\s+");
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        if (blockAware) {
            if (qName.equalsIgnoreCase("li")) {
                builder.append("* ");
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException  {
        // Non-breaking spaces are converted first because Java's \s does not match them, so the
        // collapse below can treat them as spaces.
        String text = new String(ch, start, length).replace('\u00A0', ' ');
        // replace newlines with spaces
        final Matcher newlineMatcher = newlinePattern.matcher(text);
        if (newlineMatcher.find()) {
            text = newlineMatcher.replaceAll(" ");
        }
        // replace consecutive spaces with single space
        final Matcher spaceMatcher = spacePattern.matcher(text);
        if (spaceMatcher.find()) {
            text = spaceMatcher.replaceAll(" ");
        }

        // Example: maxLength 10 with 8 characters already present and text "hello" leaves
        // remaining 2, so "he..." is appended; the result can exceed maxLength by the three dots.
        final int remaining = Math.max(0, maxLength - builder.length());
        if (text.length() > remaining) {
            builder.append(text.substring(0, remaining));
            builder.append("...");
            truncated = true;
            // Throwing is the only way to stop the parser from here; truncated lets the caller
            // tell this stop apart from a real parse error.
            throw new SAXException(); // early termination
        } else {
            builder.append(text);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (blockAware) {
            if (qName.equalsIgnoreCase("p") ||
                    qName.equalsIgnoreCase("br") ||
                    qName.equalsIgnoreCase("li")) {
                ensureNewline();
            } else if (qName.length() == 2 &&
                    Character.toLowerCase(qName.charAt(0)) == 'h' &&
                    qName.charAt(1) >= '1' && qName.charAt(1) <= '6') {
                ensureNewline();
            }
        }
    }

    /**
     * Adds a newline unless the text already ends in one, so nested block closes yield a single
     * break; an empty builder still receives one.
     */
    public final void ensureNewline() {
        int length = builder.length();
        if (length < 1 || builder.charAt(length - 1) != '\n') {
            builder.append('\n');
        }
    }
}
