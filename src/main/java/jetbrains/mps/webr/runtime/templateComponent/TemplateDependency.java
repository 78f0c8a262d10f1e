/*
 * Holds the dependency data of one template as a plain bean with one getter and one setter per
 * property.
 */
package jetbrains.mps.webr.runtime.templateComponent;

import java.util.ArrayList;
import java.util.List;

import jetbrains.mps.webr.javascript.runtime.jsDependencies.InnerTemplate;

/**
 * What one template needs: its name, class and factory, its script and stylesheet dependencies and
 * the templates it includes.
 */
public class TemplateDependency {
  private String name;
  private String className;
  private String factoryClassName;
  /**
   * The lists start empty, so their getters return an empty list rather than null until a setter
   * replaces them.
   */
  private List<String> dependencies = new ArrayList<String>();
  private List<String> cssDependencies = new ArrayList<String>();
  private List<InnerTemplate> innerTemplates = new ArrayList<InnerTemplate>();

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  public String getFactoryClassName() {
    return factoryClassName;
  }

  public void setFactoryClassName(String factoryClassName) {
    this.factoryClassName = factoryClassName;
  }

  /**
   * The list getters return the stored list itself, so changes made through it change this object.
   */
  public List<String> getDependencies() {
    return dependencies;
  }

  public void setDependencies(List<String> dependencies) {
    // The list setters keep the given list rather than a copy, and they accept null.
    this.dependencies = dependencies;
  }

  public List<String> getCssDependencies() {
    return cssDependencies;
  }

  public void setCssDependencies(List<String> cssDependencies) {
    this.cssDependencies = cssDependencies;
  }

  public List<InnerTemplate> getInnerTemplates() {
    return innerTemplates;
  }

  public void setInnerTemplates(List<InnerTemplate> innerTemplates) {
    this.innerTemplates = innerTemplates;
  }
}
