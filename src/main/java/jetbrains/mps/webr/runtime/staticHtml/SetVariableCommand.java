/*
 * Handles comments of the form @name = value by storing the value in rootMap as a String, unquoted
 * if it was quoted, so later commands in the same scan can read it.
 */
package jetbrains.mps.webr.runtime.staticHtml;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jetbrains.mps.internal.collections.runtime.MapSequence;

class SetVariableCommand implements HtmlCommand {
	private static Pattern setVariablePattern = Pattern.compile("@\\s*(.*?)\\s*=(.*)");
	private static Pattern stringPattern = Pattern.compile("\\s*\"(.*)\"\\s*");
	private Matcher matcher;

	@Override
	public boolean isApplicable(String comment) {
		matcher = setVariablePattern.matcher(comment);
		return matcher.matches();
	}

	@Override
	public String process(List<HtmlElement> elements, String textAfter, Map<String, Object> rootMap) {
		// For @title = "Home", group 1 is title and group 2 is the quoted part, stored as Home; an
		// existing key is replaced.
		MapSequence.fromMap(rootMap).put(matcher.group(1), getObject(matcher.group(2)));
		return textAfter;
	}

	//quoted string or string constant
	private static String getObject(String parameter) {
		String result = parameter;
		Matcher matcher = stringPattern.matcher(parameter);
		// find lets spaces around the quotes match, and the greedy group keeps everything between
		// the first and last quote; @n = 5 has no quotes and is stored trimmed as 5.
		boolean isMatch = matcher.find();
		if (isMatch) {
			result = matcher.group(1);
		} else {
			result = result.trim();
		}
		return result;
	}
}
