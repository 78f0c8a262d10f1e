/*
 * Input value bound to a named request parameter. populate runs the value populator only when that
 * parameter is present. The getters read single or multiple values through ControllerOperations.
 * addFieldBinding records the name with the field binding manager, and ExceptionHandlingUtil uses
 * that manager to map entity errors back to an input name.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import java.io.Serializable;

import jetbrains.exodus.database.exceptions.EntityFieldHandler;
import jetbrains.exodus.util.StringInterner;
import jetbrains.mps.webr.runtime.requestProcessor.FieldBindingManager;
import jetbrains.springframework.configuration.runtime.ServiceLocator;

import webr.framework.controller.ControllerOperations;
import webr.framework.textBuilder.PopulateParameters;

public class BoundValue<T> extends InputValue<T> implements Serializable {

    /**
     * Stays null until setParameterName is called; populate, the getters and addFieldBinding all
     * rely on it being set first.
     */
    private String parameterName;
    private boolean commaSeparated = false;
    private ValuePopulator valuePopulator;

    public BoundValue(T value, ValuePopulator valuePopulator) {
        super(value);
        this.valuePopulator = valuePopulator;
    }

    public void populate(PopulateParameters populateParameters, TemplateComponentProvider componentProvider) {
        if (populateParameters.hasParameter(parameterName)) {
            // The populator receives this value together with the component provider.
            valuePopulator.populate(this, componentProvider);
        }
    }

    public void setParameterName(String name) {
        // Interned so that equal parameter names share one String instance.
        this.parameterName = StringInterner.intern(name);
    }

    /**
     * Affects only getParameterValues, which passes the flag on to the multi-value lookup.
     */
    public void setCommaSeparated(boolean commaSeparated) {
        this.commaSeparated = commaSeparated;
    }

    public T getParameterValue(Class<T> parameterType) {
        return ControllerOperations.getLabeledInputValue(parameterName, parameterType);
    }

    public T getParameterValues(Class elementParameterType) {
        // The result is cast to T without a check, so a type mismatch surfaces only where the
        // caller uses the value.
        return (T) ControllerOperations.getLabeledInputValues(parameterName, elementParameterType, commaSeparated);
    }

    public void addFieldBinding(EntityFieldHandler handler) {
        // Null handlers are ignored; the binding manager is looked up from the service locator on
        // each call.
        if (handler != null) {
            FieldBindingManager fieldBindingManager = (FieldBindingManager) ServiceLocator.getBean("fieldBindingManager");
            fieldBindingManager.addBinding(handler, parameterName);
        }
    }

    public static <T> BoundValue<T> create(T value, ValuePopulator valuePopulator) {
        return new BoundValue<T>(value, valuePopulator);
    }
}
