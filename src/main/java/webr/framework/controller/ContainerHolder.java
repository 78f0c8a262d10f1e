/*
 * Maps a servlet context to its bean container, with an atomic put-if-absent for registration.
 */
package webr.framework.controller;

import java.util.Collection;

import javax.servlet.ServletContext;

public interface ContainerHolder {

    BeanContainer get(ServletContext context);

    BeanContainer putIfAbsent(ServletContext context, BeanContainer container);

    void remove(BeanContainer container);

    boolean isEmpty();

    Collection<BeanContainer> values();

    void clear();
}
