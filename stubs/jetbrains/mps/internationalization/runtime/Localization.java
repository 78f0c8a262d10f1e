// Stand-in for the outside internationalization runtime's localizable message.
package jetbrains.mps.internationalization.runtime;

public interface Localization {
  String getDefaultMessage();

  String getLocalizedMessage();
}
