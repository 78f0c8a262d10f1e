/*
 * Name/value pair that ActionController uses for its id parameter. The setters are private, so
 * both parts are fixed after construction. ActionController saves the value only when it is
 * non-empty.
 */
package jetbrains.mps.webr.runtime.templateComponent;

public class IdParameter {
    public IdParameter(String name, String value) {
        setName(name);
        setValue(value);
    }

    private String myName;

    public String getName() {
        return myName;
    }

    private void setName(String value) {
        this.myName = value;
    }

    private String myValue;

    public String getValue() {
        return myValue;
    }

    private void setValue(String value) {
        this.myValue = value;
    }

}
