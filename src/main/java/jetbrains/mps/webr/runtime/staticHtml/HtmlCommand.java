/*
 * Contract for a template command: isApplicable tests a comment, and process consumes the text
 * that follows it.
 */
package jetbrains.mps.webr.runtime.staticHtml;

import java.util.List;
import java.util.Map;

interface HtmlCommand {
	boolean isApplicable(String comment);

	String process(List<HtmlElement> elements, String text, Map<String, Object> rootMap);
}
