/*
 * Handles IF @name by keeping or dropping the text up to the first following END_IF comment,
 * depending on whether rootMap holds the string true under that name.
 */
package jetbrains.mps.webr.runtime.staticHtml;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jetbrains.mps.internal.collections.runtime.ListSequence;
import jetbrains.mps.internal.collections.runtime.MapSequence;

class IfCommand implements HtmlCommand {
	private static Pattern ifPattern = Pattern.compile("IF\\s*@(.*)");
	private static Pattern endIfPattern = Pattern.compile("<!--%%\\s*END_IF\\s*-->");
	private Matcher matcher;

	@Override
	public boolean isApplicable(String comment) {
		matcher = ifPattern.matcher(comment);
		return matcher.matches();
	}

	@Override
	public String process(List<HtmlElement> elements, String textAfter, Map<String, Object> rootMap) {
		String variableName = matcher.group(1);
		// The value is cast to String, so a non-String entry throws; StaticHtmlUtil converts
		// Boolean entries to strings before scanning the layout.
		String value = (String) MapSequence.fromMap(rootMap).get(variableName);
		Matcher endIfMatcher = endIfPattern.matcher(textAfter);
		boolean isMatch = endIfMatcher.find();
		if (!isMatch) {
			throw new RuntimeException("if block not closed");
		}
		if (value != null && value.length() > 0 && value.equals("true")) {
			// The kept body is added as one raw TextElement, so commands inside it are not
			// scanned, and the first END_IF closes the block even when IFs are nested.
			ListSequence.fromList(elements).addElement(new TextElement(textAfter.substring(0, endIfMatcher.start())));
		}
		return textAfter.substring(endIfMatcher.end());
	}
}
