/*
 * Handles the exact comment INCLUDE_NESTED, already trimmed by the scanner. It adds an
 * IncludeNestedElement placeholder that StaticTemplate fills with the nested text, then resumes
 * after the comment.
 */
package jetbrains.mps.webr.runtime.staticHtml;

import java.util.List;
import java.util.Map;

import jetbrains.mps.internal.collections.runtime.ListSequence;

class IncludeNestedCommand implements HtmlCommand {
	@Override
	public boolean isApplicable(String comment) {
		return comment.equals("INCLUDE_NESTED");
	}

	@Override
	public String process(List<HtmlElement> elements, String textAfter, Map<String, Object> rootMap) {
		ListSequence.fromList(elements).addElement(new IncludeNestedElement());
		return textAfter;
	}
}
