package jetbrains.mps.webr.runtime.staticHtml;

//indicate where nested text must be included
class IncludeNestedElement implements HtmlElement {
	static String NESTED = "nested";

	@Override
	public String getText(String nestedText) {
		// A null nestedText is appended as "null" by StaticTemplate.
		return nestedText;
	}
}
