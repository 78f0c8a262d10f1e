/*
 * Reads HTML files and wraps page text in the default_layout.html template. The layout is scanned
 * with the caller's rootMap, so its IF tests see the page's variables.
 */
package jetbrains.mps.webr.runtime.staticHtml;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

import jetbrains.mps.internal.collections.runtime.SetSequence;
import jetbrains.mps.webr.runtime.servlet.ServletUtil;

import org.apache.commons.io.IOUtils;

public class StaticHtmlUtil {
	private StaticHtmlUtil() {
	}

	static String getText(File file) {
		// FileReader decodes with the platform default charset.
		try (FileReader reader = new FileReader(file)) {
			return IOUtils.toString(reader);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static StaticTemplate getDefaultLayout(Map<String, Object> rootMap) {
		StaticTemplate template = null;
		File file = ServletUtil.getHtmlFile("default_layout.html");
		if (file != null) {
			String text = getText(file);
			// Boolean values are replaced by their string form in the caller's own map, so
			// IfCommand's String cast accepts them and true matches.
			for (Map.Entry<String, Object> entry : SetSequence.fromSet(rootMap.entrySet())) {
				Object value = entry.getValue();
				if (value instanceof Boolean) {
					entry.setValue(String.valueOf(value));
				}
			}
			template = HtmlScanner.scan(text, rootMap);
		}
		return template;
	}

	public static String getDefaultLayoutText(String text, Map<String, Object> rootMap) {
		StaticTemplate defaultLayout = getDefaultLayout(rootMap);
		// With no layout file the text is returned unchanged.
		if (defaultLayout != null) {
			text = defaultLayout.getText(text);
		}
		return text;
	}
}
