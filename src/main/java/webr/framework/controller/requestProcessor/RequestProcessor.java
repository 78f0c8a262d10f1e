/*
 * Handles a request URI when applicable and declares, by relation name, its ordering against other
 * processors.
 */
package webr.framework.controller.requestProcessor;

import java.util.Map;

import jetbrains.mps.webr.runtime.url.RequestUri;

import webr.framework.runtime.response.ResponseAction;

public interface RequestProcessor {

  boolean isApplicable(RequestUri url);

  ResponseAction processRequest(RequestUri url);

  Map<RequestProcessor, String> getDependentRequestProcessors();
}
