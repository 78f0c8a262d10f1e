/*
 * Registers recording listeners through EventsMultiplexerProxyImpl and fires events through the
 * legacy multiplexer singleton. The tests check delivery per entity type, removal of listeners and
 * uninstall. Each test uses its own type names (IssueA, UserA, IssueB, IssueC), so a listener left
 * over in the shared multiplexer never sees another test's events, and each test removes its
 * listeners at the end. The webapp is started once before the tests run.
 */
package jetbrains.mps.webr.runtime.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.entitystore.EntityAdapter;
import jetbrains.mps.webr.runtime.servlet.RunningWebapp;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.eventsCompat.EventsMultiplexerLegacy;

import org.junit.BeforeClass;
import org.junit.Test;

public class EventsMultiplexerProxyImplTest {
  /**
   * One placeholder entity passed with every fired event; the recorders never look at it.
   */
  private static final Entity ENTITY = new Entity() {
  };

  /**
   * Records the events it gets as "added" and "updated".
   */
  private static class Recorder extends EntityAdapter {
    /**
     * Event names in the order they arrived.
     */
    final List<String> events = new ArrayList<String>();

    public void addedAsync(Entity added) {
      events.add("added");
    }

    public void updatedSyncBeforeFlush(Entity old, Entity current) {
      events.add("updated");
    }
  }

  @BeforeClass
  public static void startWebapp() throws Exception {
    RunningWebapp.url("/");
  }

  /**
   * Calls addedAsync on every listener the multiplexer holds for the given type.
   */
  private static void fireAdded(String type) {
    EventsMultiplexerLegacy.getInstance().fire(type, listener -> listener.addedAsync(ENTITY));
  }

  @Test
  public void listenersGetTheEventsOfTheirTypeOnly() {
    EventsMultiplexerProxyImpl proxy = new EventsMultiplexerProxyImpl();
    Recorder issue = new Recorder();
    Recorder user = new Recorder();
    proxy.addListener("IssueA", issue);
    proxy.addListener("UserA", user);
    fireAdded("IssueA");
    EventsMultiplexerLegacy.getInstance().fire("UserA", listener -> listener.updatedSyncBeforeFlush(ENTITY, ENTITY));
    // Each recorder got only the event fired for its own type.
    assertEquals(Arrays.asList("added"), issue.events);
    assertEquals(Arrays.asList("updated"), user.events);
    proxy.removeListener("IssueA", issue);
    proxy.removeListener("UserA", user);
  }

  @Test
  public void removedListenersAndUninstalledDelegatesGetNothing() {
    EventsMultiplexerProxyImpl proxy = new EventsMultiplexerProxyImpl();
    Recorder removed = new Recorder();
    Recorder kept = new Recorder();
    proxy.addListener("IssueB", removed);
    proxy.addListener("IssueB", kept);
    // Removing one of two listeners of the same type leaves the other one registered.
    proxy.removeListener("IssueB", removed);
    fireAdded("IssueB");
    assertEquals(Arrays.asList(), removed.events);
    assertEquals(Arrays.asList("added"), kept.events);
    proxy.removeListener("IssueB", kept);
    // Once the last listener of a type is removed, the local proxy bean has no entry for that type
    // at all: null, not an empty list.
    assertNull(((LocalEventsMultiplexerProxy) ServiceLocator.getBean("localEventsMultiplexerProxy")).getListeners("IssueB"));
    fireAdded("IssueB");
    // The list is unchanged, so the second firing reached nobody.
    assertEquals(Arrays.asList("added"), kept.events);

    Recorder installed = new Recorder();
    proxy.addListener("IssueC", installed);
    // After uninstall the listener is still registered but gets nothing; it is removed afterwards
    // only to clean up.
    proxy.uninstall();
    fireAdded("IssueC");
    assertEquals(Arrays.asList(), installed.events);
    proxy.removeListener("IssueC", installed);
  }
}
