package jetbrains.mps.webr.runtime.templateComponent;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jetbrains.mps.internal.collections.runtime.ListSequence;

/**
 * Looks up factories by controller name, case-insensitively.
 */
public class ActionFactoryContainer {

    private List<ActionFactory> actionFactories;
    // lazily built lookup by lower-cased controller name
    private volatile Map<String, ActionFactory> actionFactoriesMap;

    public ActionFactoryContainer() {
    }

    public void setActionFactories(List<ActionFactory> actionFactories) {
        this.actionFactories = actionFactories;
    }

    public boolean containsFactory(String controllerName) {
        String name = getNormalizedName(controllerName);
        return getActionFactories().containsKey(name);
    }

    public ActionFactory getFactory(String controllerName) {
        String name = getNormalizedName(controllerName);
        return getActionFactories().get(name);
    }

    /**
     * Double-checked lazy build: the map is filled before it is published in the volatile field.
     * Factories set after the first lookup are ignored. Null or empty names are skipped, and for
     * duplicate names the later factory wins.
     */
    private Map<String, ActionFactory> getActionFactories() {
        if (actionFactoriesMap == null) {
            synchronized (this) {
                if (actionFactoriesMap == null) {
                    Map<String, ActionFactory> map = new HashMap<String, ActionFactory>();
                    for (ActionFactory actionFactory : ListSequence.fromList(actionFactories)) {
                        String controllerName = actionFactory.getControllerName();
                        if (controllerName != null && controllerName.length() > 0) {
                            map.put(getNormalizedName(controllerName), actionFactory);
                        }
                    }
                    actionFactoriesMap = map;
                }
            }
        }
        return actionFactoriesMap;
    }

    /**
     * Locale.US keeps lower-casing independent of the default locale, e.g. "Issue" becomes "issue"
     * even under a Turkish locale.
     */
    private static String getNormalizedName(String name) {
        return name != null ? name.toLowerCase(Locale.US) : null;
    }
}
