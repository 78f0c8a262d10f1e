/*
 * Handles a comment starting with @ by emitting the rootMap value of the name after it as text;
 * process relies on the matcher stored by the isApplicable call just before it.
 */
package jetbrains.mps.webr.runtime.staticHtml;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jetbrains.mps.internal.collections.runtime.ListSequence;
import jetbrains.mps.internal.collections.runtime.MapSequence;

class GetVariableCommand implements HtmlCommand {
	private static Pattern pattern = Pattern.compile("@\\s*(.*)");
	private Matcher matcher;

	@Override
	public boolean isApplicable(String comment) {
		matcher = pattern.matcher(comment);
		return matcher.matches();
	}

	@Override
	public String process(List<HtmlElement> elements, String textAfter, Map<String, Object> rootMap) {
		// For <!--%% @title --> the name is title; a missing key gives a null text, which
		// StringBuilder later appends as the word null.
		ListSequence.fromList(elements).addElement(new TextElement((String) (MapSequence.fromMap(rootMap).get(matcher.group(1)))));
		return textAfter;
	}
}
