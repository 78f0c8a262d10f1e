/*
 * Splits HTML into a list of elements by finding each <!--%% ... --> comment and handing its
 * trimmed text to the first command that accepts it. Scanning then continues from the text that
 * command returns. Text between comments becomes TextElements. All commands share the rootMap, so
 * a SET can feed a later GET or IF.
 */
package jetbrains.mps.webr.runtime.staticHtml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jetbrains.mps.internal.collections.runtime.ListSequence;

public class HtmlScanner {
	private static List<HtmlCommand> commands = ListSequence.fromListAndArray(new ArrayList<HtmlCommand>(), new IncludeNestedCommand(), new StubCommand(), new SetVariableCommand(), new GetVariableCommand(), new IfCommand());
	/**
	 * Dot does not match line breaks here, so a command comment must sit on one line; the
	 * reluctant group ends at the first -->.
	 */
	private static Pattern htmlComment = Pattern.compile("<!--%%\\s*(.*?)\\s*-->");

	public static StaticTemplate scan(String html, Map<String, Object> rootMap) {
		String currentHtml = html;
		List<HtmlElement> elements = ListSequence.fromList(new ArrayList<HtmlElement>());
		while (currentHtml.length() != 0) {
			Matcher matcher = htmlComment.matcher(currentHtml);
			boolean isMatch = matcher.find();
			if (!isMatch) {
				ListSequence.fromList(elements).addElement(new TextElement(currentHtml));
				break;
			}
			int start = matcher.start();
			if (start > 0) {
				String textBefore = currentHtml.substring(0, start);
				ListSequence.fromList(elements).addElement(new TextElement(textBefore));
			}
			String comment = matcher.group(1);
			int endIndex = matcher.end();
			String textAfter = currentHtml.substring(endIndex);
			boolean taken = false;
			for (HtmlCommand command : ListSequence.fromList(commands)) {
				if (command.isApplicable(comment)) {
					taken = true;
					// For a<!--%% @t -->b this yields text a, then the value of t, then b on the
					// next pass.
					currentHtml = command.process(elements, textAfter, rootMap);
					break;
				}
			}
			if (!taken) {
				// An unrecognized %% comment is kept verbatim and scanning resumes after it.
				ListSequence.fromList(elements).addElement(new TextElement(matcher.group()));
				currentHtml = textAfter;
			}
		}
		return new StaticTemplate(elements);
	}
}
