/*
 * DefaultObjectWrapper subclass that adds nothing and so behaves exactly like its base.
 */
package jetbrains.mps.webr.runtime.freemarker;

import freemarker.template.DefaultObjectWrapper;

public class MyDefaultObjectWrapper extends DefaultObjectWrapper {
}
