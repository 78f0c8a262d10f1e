/*
 * A fixed text piece that ignores the nested text passed to getText.
 */
package jetbrains.mps.webr.runtime.staticHtml;

class TextElement implements HtmlElement {
	private String text;

	TextElement(String text) {
		this.text = text;
	}

	@Override
	public String getText(String nestedText) {
		return text;
	}
}
