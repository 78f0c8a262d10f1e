/*
 * Handles the [ command by dropping everything from it through the next ] comment, adding no
 * element.
 */
package jetbrains.mps.webr.runtime.staticHtml;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//just strips
class StubCommand implements HtmlCommand {
	private static Pattern stubEndComment = Pattern.compile("<!--%%\\s*]\\s*-->");

	@Override
	public boolean isApplicable(String comment) {
		return comment.equals("[");
	}

	@Override
	public String process(List<HtmlElement> elements, String textAfter, Map<String, Object> rootMap) {
		Matcher matcher = stubEndComment.matcher(textAfter);
		boolean isMatch = matcher.find();
		// With no closing ] comment the whole scan fails, instead of the rest of the page being
		// kept.
		if (!isMatch) {
			throw new RuntimeException("stub block not closed");
		}
		return textAfter.substring(matcher.end());
	}
}
