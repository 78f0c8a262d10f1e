// Stand-in for the outside internationalization runtime's marker of exceptions with a localized message.
package jetbrains.mps.internationalization.runtime;

public interface ILocalizedException {
}
