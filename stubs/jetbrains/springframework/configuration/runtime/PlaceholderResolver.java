// Stand-in for the outside Spring configuration runtime's ${...} resolver for the XML configs.
package jetbrains.springframework.configuration.runtime;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

@SuppressWarnings("deprecation")
public class PlaceholderResolver extends PropertyPlaceholderConfigurer {
}
