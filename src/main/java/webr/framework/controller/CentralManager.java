/*
 * Holds the application-wide settings that request handling reads: request processors, the type
 * converter, session variable initializers, application name, version and build, the FreeMarker
 * configuration, and the debug and static-HTML flags. Most members are plain setters and getters
 * filled in during setup. Three paths do more: the ID-string conversions pass through to the type
 * converter, the FreeMarker configuration gets a classpath template loader on first read, and
 * debug mode is computed once from a system property or a string argument.
 */
package webr.framework.controller;

import freemarker.template.Configuration;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jetbrains.mps.webr.runtime.converter.TypeConvertManager;
import jetbrains.mps.webr.runtime.freemarker.ClasspathTemplateLoader;
import jetbrains.mps.webr.runtime.session.SessionVariableInitializer;

import webr.framework.controller.requestProcessor.RequestProcessor;

public final class CentralManager {

  /**
   * System property name that, when set, decides debug mode on the first setDebugMode call.
   */
  public static final String DEBUG_MODE = "jetrbains.mps.webr.debugMode";

  private Iterable<RequestProcessor> myRequestProcessors;
  private TypeConvertManager myTypeConvertManager;
  private Map<String, SessionVariableInitializer> mySessionVariableInitializers = new HashMap<String, SessionVariableInitializer>();
  private String myApplicationName;
  private String myAppicationVersion;
  private String myAppicationBuild;
  private Configuration myFreemarkerConfiguration;
  private boolean myFreemarkerConfigurationInited;
  /**
   * Stays null until setDebugMode runs; isAppDebugMode unboxes it, so setDebugMode must be called
   * first.
   */
  private Boolean myBooleanDebugMode = null;
  private boolean myUsingStaticHtml;
  private boolean streamedBuilderContext = false;

  public boolean isStreamedBuilderContext() {
    return streamedBuilderContext;
  }

  public void setStreamedBuilderContext(boolean streamedBuilderContext) {
    this.streamedBuilderContext = streamedBuilderContext;
  }

  public Iterable<RequestProcessor> getRequestProcessors() {
    return myRequestProcessors;
  }

  public void setRequestProcessors(Iterable<RequestProcessor> processors) {
    myRequestProcessors = processors;
  }

  public TypeConvertManager getTypeConvertManager() {
    return myTypeConvertManager;
  }

  public void setTypeConvertManager(TypeConvertManager manager) {
    myTypeConvertManager = manager;
  }

  public Map<String, SessionVariableInitializer> getSessionVariableInitializers() {
    return mySessionVariableInitializers;
  }

  public void setSessionVariableInitializers(Map<String, SessionVariableInitializer> sessionVariableInitializers) {
    mySessionVariableInitializers = sessionVariableInitializers;
  }

  /**
   * Uses the current request's session ID, so it needs an active request with a session.
   */
  public Object getTransactionID() {
    return BaseApplication.getRequest().getSession().getId();
  }

  public String toIdString(Object object) {
    return myTypeConvertManager.toString(object);
  }

  /**
   * Package-private counterpart of toIdString; conversion failures come from the type converter
   * unchanged.
   */
  Object fromIdString(String valueAsString, String className) {
    return myTypeConvertManager.fromString(valueAsString, className);
  }

  public String getApplicationName() {
    return myApplicationName;
  }

  public void setApplicationName(String applicationName) {
    myApplicationName = applicationName;
  }

  public String getAppicationVersion() {
    return myAppicationVersion;
  }

  public void setAppicationVersion(String appicationVersion) {
    myAppicationVersion = appicationVersion;
  }

  public String getAppicationBuild() {
    return myAppicationBuild;
  }

  public void setAppicationBuild(String appicationBuild) {
    myAppicationBuild = appicationBuild;
  }

  /**
   * Clears the init flag so the next getFreemarkerConfiguration call installs the template loader
   * on the new configuration.
   */
  public void setFreemarkerConfiguration(Configuration freemarkerConfiguration) {
    myFreemarkerConfiguration = freemarkerConfiguration;
    myFreemarkerConfigurationInited = false;
  }

  /**
   * Installs the loader lazily, on first read, using BaseApplication's context class loader. A
   * configuration must have been set first.
   */
  public Configuration getFreemarkerConfiguration() throws IOException {
    if (!myFreemarkerConfigurationInited) {
      myFreemarkerConfiguration
              .setTemplateLoader(new ClasspathTemplateLoader(BaseApplication.getContextClassLoader()));
      myFreemarkerConfigurationInited = true;
    }
    return myFreemarkerConfiguration;
  }

  /**
   * The system property counts only while the flag is still null, so it can win only on the first
   * call. Boolean.getBoolean is true only for the value "true" in any case, so a property of "yes"
   * gives false. Otherwise only the argument "false" in any case turns debug off: null or "no"
   * both give true.
   */
  public void setDebugMode(String debugMode) {
    if (myBooleanDebugMode == null && System.getProperty(DEBUG_MODE) != null) {
      myBooleanDebugMode = Boolean.getBoolean(DEBUG_MODE);
    } else {
      myBooleanDebugMode = debugMode == null || !debugMode.equalsIgnoreCase("false") ;
    }    
  }

  public boolean isAppDebugMode() {
    return myBooleanDebugMode;
  }

  public void setUsingStaticHtml(boolean usingStaticHtml) {
    myUsingStaticHtml = usingStaticHtml;
  }

  public boolean isUsingStaticHtml() {
    return myUsingStaticHtml;
  }

}
