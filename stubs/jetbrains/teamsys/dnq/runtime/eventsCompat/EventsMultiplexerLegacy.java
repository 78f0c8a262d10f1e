// Plain in-memory stand-in for the host's database: access to the one entity events multiplexer.
package jetbrains.teamsys.dnq.runtime.eventsCompat;

import jetbrains.exodus.entitystore.EventsMultiplexer;

public final class EventsMultiplexerLegacy {
  private static final EventsMultiplexer INSTANCE = new EventsMultiplexer();

  private EventsMultiplexerLegacy() {
  }

  public static EventsMultiplexer getInstance() {
    return INSTANCE;
  }
}
