/*
 * A template piece rendered to text, optionally using the nested text.
 */
package jetbrains.mps.webr.runtime.staticHtml;

interface HtmlElement {
	String getText(String nestedText);
}
