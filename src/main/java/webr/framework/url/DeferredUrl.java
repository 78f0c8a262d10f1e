/*
 * Adds no members to UrlGetter; it only gives those getters their own type.
 */
package webr.framework.url;

import jetbrains.mps.webr.javascript.runtime.jsDependencies.UrlGetter;

public interface DeferredUrl extends UrlGetter {}
