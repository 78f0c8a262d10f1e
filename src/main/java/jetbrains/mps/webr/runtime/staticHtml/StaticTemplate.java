/*
 * Renders a scanned template by joining each element's text in list order and passing the same
 * nested text to every element. IncludeNestedElement entries become that nested text, while
 * TextElements stay fixed.
 */
package jetbrains.mps.webr.runtime.staticHtml;

import java.util.List;

import jetbrains.mps.internal.collections.runtime.ListSequence;

public class StaticTemplate {
	private final List<HtmlElement> elements;

	StaticTemplate(List<HtmlElement> elements) {
		this.elements = elements;
	}

	public String getText(String nestedText) {
		StringBuilder builder = new StringBuilder();
		for (HtmlElement element : ListSequence.fromList(elements)) {
			builder.append(element.getText(nestedText));
		}
		return builder.toString();
	}
}
