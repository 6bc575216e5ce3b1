package unnamed;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An html template of the report pages (res/raw/report_*.html): each {{name}} is replaced by the
 * value put under that name, and a name with no value by nothing.
 */
public final class HtmlTemplate {
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\{(\\w+)\\}\\}");

	public final String template;
	public final HashMap<String, String> values = new HashMap<>();

	public HtmlTemplate(String template) {
		this.template = template;
	}

	public void put(String name, String value) {
		values.put(name, value);
	}

	public String render() {
		final Matcher m = PLACEHOLDER.matcher(template);
		final StringBuffer sb = new StringBuffer(template.length() + 256);
		while (m.find()) {
			final String value = values.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
