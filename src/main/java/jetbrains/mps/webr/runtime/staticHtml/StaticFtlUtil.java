/*
 * Renders default_layout.html with FreeMarker from the HTML server data directory, merging the
 * per-call parameters with a process-wide ROOT_MAP that putToRootMap fills.
 */
package jetbrains.mps.webr.runtime.staticHtml;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import jetbrains.mps.webr.runtime.servlet.ServletUtil;

public final class StaticFtlUtil {
	private static final Configuration CONFIGURATION;
	private static final Map<String, Object> ROOT_MAP = new HashMap<String, Object>();
	public static final boolean USE_STATIC_HTML = false;

	static {
		CONFIGURATION = new Configuration();
		String htmlServerDataDir = ServletUtil.getHtmlServerDataDir();
		try {
			// A failure here is rethrown from the static initializer, so class initialization
			// fails and later uses of the class fail too.
			CONFIGURATION.setDirectoryForTemplateLoading(new File(htmlServerDataDir));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private StaticFtlUtil() {
	}

	public static void putToRootMap(String key, Object object) {
		ROOT_MAP.put(key, object);
	}

	public static String getText(String nested) {
		Map<String, Object> rootMap = new HashMap<String, Object>();
		// The argument goes under the key nested, and null is passed, so no nestedText key is
		// added.
		rootMap.put("nested", nested);
		return getDefaultLayoutText(null, rootMap);
	}

	public static String getDefaultLayoutText(String nestedText, Map<String, Object> templateParameters) {
		if (nestedText != null) {
			// templateParameters is changed in place, so callers afterwards see nestedText and the
			// ROOT_MAP entries in their own map.
			templateParameters.put("nestedText", nestedText);
		}
		try {
			Template template = CONFIGURATION.getTemplate("default_layout.html");
			StringWriter stringWriter = new StringWriter();
			// ROOT_MAP is copied in last, so its entries override same-named per-call parameters,
			// nestedText included.
			templateParameters.putAll(ROOT_MAP);
			template.process(templateParameters, stringWriter);
			return stringWriter.toString();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (TemplateException e) {
			throw new RuntimeException(e);
		}
	}
}
