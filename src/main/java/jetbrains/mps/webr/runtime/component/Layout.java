/*
 * Inherits BaseHtmlTemplate's static command builders and adds no members of its own.
 */
package jetbrains.mps.webr.runtime.component;

public class Layout extends BaseHtmlTemplate {
}
