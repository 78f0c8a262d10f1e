/*
 * Serves files under the HTML server data directory when the central manager has static HTML
 * turned on. Paths ending in .html get the FreeMarker default layout, rendered while
 * processRequest runs. Other existing files are streamed as they are when the action runs, with
 * the MIME type the servlet context maps to the path. Missing files get a not-found response.
 */
package jetbrains.mps.webr.runtime.staticHtml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import jetbrains.mps.baseLanguage.closures.runtime.Wrappers;
import jetbrains.mps.internal.collections.runtime.MapSequence;
import jetbrains.mps.webr.runtime.requestProcessor.ResponseFactory;
import jetbrains.mps.webr.runtime.servlet.ServletUtil;
import jetbrains.mps.webr.runtime.url.RequestUri;

import org.apache.commons.io.IOUtils;

import webr.framework.controller.BaseApplication;
import webr.framework.controller.requestProcessor.RequestProcessor;
import webr.framework.runtime.response.ResponseAction;

public class StaticHtmlRequestProcessor implements RequestProcessor {
	private Map<RequestProcessor, String> dependentRequestProcessors;

	@Override
	public boolean isApplicable(RequestUri requestUri) {
		requestUri.getElement(0);
		boolean applicable = false;
		// Both conditions are needed: static HTML must be enabled, and a file must resolve for the
		// whole URI tail from element 0.
		if (BaseApplication.getCentralManager().isUsingStaticHtml()) {
			String path = requestUri.getTail(0);
			File file = ServletUtil.getHtmlFile(path);
			applicable = (file != null);
		}
		return applicable;
	}

	@Override
	public Map<RequestProcessor, String> getDependentRequestProcessors() {
		// Returns whatever the setter stored, which is null until the setter is called.
		return dependentRequestProcessors;
	}

	public void setDependentRequestProcessors(Map<RequestProcessor, String> dependentRequestProcessors) {
		this.dependentRequestProcessors = dependentRequestProcessors;
	}

	@Override
	public ResponseAction processRequest(RequestUri requestUri) {
		final String path = requestUri.getTail(0);
		File file = ServletUtil.getHtmlFile(path);
		ResponseAction responseAction;
		if (file == null) {
			responseAction = ResponseFactory.getInstance().getNotFoundResponse("Resource [" + path + "] was not found");
		} else {
			if (path.endsWith(".html")) {
				// Rendering happens now, so FreeMarker errors surface as a RuntimeException from
				// processRequest rather than while the response is written.
				responseAction = getFtlResponse(path, file);
			} else {
				// A final local is what the anonymous ResponseAction may capture.
				final File finalFile = file;
				responseAction = new ResponseAction() {
					@Override
					public void doAction(HttpServletResponse response) throws IOException {
						ServletContext servletContext = BaseApplication.getServletContext();
						response.setContentType(servletContext.getMimeType(path));
						// The file is opened only when the action runs, and try-with-resources
						// closes it even if copying fails.
						try (FileInputStream input = new FileInputStream(finalFile)) {
							IOUtils.copy(input, response.getOutputStream());
						}
					}
				};
			}
		}
		return responseAction;
	}


	private static ResponseAction getHtmlResponse(final String path, File file) {
		// The text sits in a wrapper because it is reassigned below, and an anonymous class can
		// only capture final locals.
		final Wrappers._T<String> text = new Wrappers._T<String>(StaticHtmlUtil.getText(file));
		Map<String, Object> rootMap = MapSequence.fromMap(new HashMap<String, Object>());
		// The returned template is not kept; what this scan leaves behind is the variables that
		// SET commands write into rootMap.
		HtmlScanner.scan(text.value, rootMap);
		// The page text, with its comments still in it, is placed at the layout's INCLUDE_NESTED
		// points.
		text.value = StaticHtmlUtil.getDefaultLayoutText(text.value, rootMap);
		ResponseAction responseAction = new ResponseAction() {
			@Override
			public void doAction(HttpServletResponse response) throws IOException {
				ServletContext servletContext = BaseApplication.getServletContext();
				response.setContentType(servletContext.getMimeType(path));
				IOUtils.copy(new StringReader(text.value), response.getOutputStream());
			}
		};
		return responseAction;
	}

	private static ResponseAction getFtlResponse(final String path, File file) {
		// The request path, not the file's content, is what reaches the template as nested.
		final String text = StaticFtlUtil.getText(path);
		ResponseAction responseAction = new ResponseAction() {
			@Override
			public void doAction(HttpServletResponse response) throws IOException {
				ServletContext servletContext = BaseApplication.getServletContext();
				response.setContentType(servletContext.getMimeType(path));
				IOUtils.copy(new StringReader(text), response.getOutputStream());
			}
		};
		return responseAction;
	}
}
