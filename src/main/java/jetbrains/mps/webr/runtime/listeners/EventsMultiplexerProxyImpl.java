/*
 * Bridges the global entity events multiplexer to a listener store obtained as the
 * localEventsMultiplexerProxy bean. The first time a listener is added for an entity type, a
 * single delegate for that type is registered with the global multiplexer; the listeners
 * themselves live only in the store. When the global multiplexer fires an event, the delegate
 * fetches that type's current listeners from the store and calls the same event method on each of
 * them. Removing a listener changes only the store, so the type's delegate stays registered and
 * simply finds no listeners.
 */
package jetbrains.mps.webr.runtime.listeners;

import java.util.HashMap;
import java.util.Map;

import jetbrains.exodus.database.IEntityListener;
import jetbrains.exodus.entitystore.Entity;
import jetbrains.exodus.entitystore.EntityAdapter;
import jetbrains.exodus.entitystore.EventsMultiplexer;
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes;
import jetbrains.springframework.configuration.runtime.ServiceLocator;
import jetbrains.teamsys.dnq.runtime.eventsCompat.EventsMultiplexerLegacy;

public class EventsMultiplexerProxyImpl implements EventsMultiplexerProxy {
    /**
     * Holds one delegate per entity type id. Entries are added by addListener and never removed
     * here, so a type's delegate stays registered with the global multiplexer even after its last
     * listener is gone.
     */
    private final Map<String, ListenerDelegate> typeToListeners = new HashMap<String, ListenerDelegate>();

    public void addListener(String entityTypeId, IEntityListener entityListener) {
        // The lookup and the insert share one lock, so two threads adding the first listener for
        // the same type create and register only one delegate. A second delegate would make every
        // event reach that type's listeners twice.
        synchronized (typeToListeners) {
            ListenerDelegate delegate = typeToListeners.get(entityTypeId);
            if (delegate == null) {
                typeToListeners.put(entityTypeId, new ListenerDelegate(entityTypeId));
            }
        }
        // The store bean is fetched on each call. The listener is stored only after the type's
        // delegate exists.
        LocalEventsMultiplexerProxy localEventsMultiplexerProxy = (LocalEventsMultiplexerProxy) ServiceLocator.getBean("localEventsMultiplexerProxy");
        localEventsMultiplexerProxy.addListener(entityTypeId, entityListener);
    }

    public void removeListener(String entityTypeId, IEntityListener entityListener) {
        // Only the store changes here; the type's delegate remains registered with the global
        // multiplexer.
        LocalEventsMultiplexerProxy localEventsMultiplexerProxy = (LocalEventsMultiplexerProxy) ServiceLocator.getBean("localEventsMultiplexerProxy");
        localEventsMultiplexerProxy.removeListener(entityTypeId, entityListener);
    }

    /**
     * Detaches each delegate recorded in the map from the global multiplexer. When no global
     * instance exists, there is nothing to detach.
     */
    public void uninstall() {
        EventsMultiplexer eventsMultiplexer = EventsMultiplexerLegacy.getInstance();
        if (eventsMultiplexer != null) {
            for (String type : this.typeToListeners.keySet()) {
                eventsMultiplexer.removeListener(type, typeToListeners.get(type));
            }
        }
    }

    /**
     * Receives the global multiplexer's events for one entity type and forwards each event to
     * whatever listeners the store holds for that type at the moment the event arrives.
     */
    private final class ListenerDelegate extends EntityAdapter {
        private final String entityType;

        public ListenerDelegate(String entityType) {
            this.entityType = entityType;
            // Registration happens in the constructor, so creating a delegate is enough for it to
            // start receiving events for the type.
            EventsMultiplexerLegacy.getInstance().addListener(entityType, this);
        }

        public void uninstall(String entityType) {
            EventsMultiplexerLegacy.getInstance().removeListener(entityType, this);
        }

        /**
         * Each event override wraps the matching listener call, with its arguments, in a closure
         * and passes it to delegate, so every event shares one lookup-and-loop path. The async,
         * sync, before- and after-constraints and before-flush variants differ only in which
         * method is called.
         */
        @Override
        public void addedAsync(final Entity added) {
            delegate(new _FunctionTypes._void_P1_E0<IEntityListener>() {
                public void invoke(IEntityListener listener) {
                    listener.addedAsync(added);
                }
            });
        }

        @Override
        public void updatedAsync(final Entity old, final Entity current) {
            // Update events pass both the old and the current entity through unchanged.
            delegate(new _FunctionTypes._void_P1_E0<IEntityListener>() {
                public void invoke(IEntityListener listener) {
                    listener.updatedAsync(old, current);
                }
            });
        }

        @Override
        public void removedAsync(final Entity removed) {
            delegate(new _FunctionTypes._void_P1_E0<IEntityListener>() {
                public void invoke(IEntityListener listener) {
                    listener.removedAsync(removed);
                }
            });
        }

        @Override
        public void addedSync(final Entity added) {
            delegate(new _FunctionTypes._void_P1_E0<IEntityListener>() {
                public void invoke(IEntityListener listener) {
                    listener.addedSync(added);
                }
            });
        }

        @Override
        public void addedSyncBeforeConstraints(final Entity added) {
            delegate(new _FunctionTypes._void_P1_E0<IEntityListener>() {
                public void invoke(IEntityListener listener) {
                    listener.addedSyncBeforeConstraints(added);
                }
            });
        }

        @Override
        public void addedSyncAfterConstraints(final Entity added) {
            delegate(new _FunctionTypes._void_P1_E0<IEntityListener>() {
                public void invoke(IEntityListener listener) {
                    listener.addedSyncAfterConstraints(added);
                }
            });
        }

        @Override
        public void updatedSync(final Entity old, final Entity current) {
            delegate(new _FunctionTypes._void_P1_E0<IEntityListener>() {
                public void invoke(IEntityListener listener) {
                    listener.updatedSync(old, current);
                }
            });
        }

        @Override
        public void updatedSyncBeforeConstraints(final Entity old, final Entity current) {
            delegate(new _FunctionTypes._void_P1_E0<IEntityListener>() {
                public void invoke(IEntityListener listener) {
                    listener.updatedSyncBeforeConstraints(old, current);
                }
            });
        }

        @Override
        public void updatedSyncAfterConstraints(final Entity old, final Entity current) {
            delegate(new _FunctionTypes._void_P1_E0<IEntityListener>() {
                public void invoke(IEntityListener listener) {
                    listener.updatedSyncAfterConstraints(old, current);
                }
            });
        }

        @Override
        public void removedSync(final Entity removed) {
            delegate(new _FunctionTypes._void_P1_E0<IEntityListener>() {
                public void invoke(IEntityListener listener) {
                    listener.removedSync(removed);
                }
            });
        }

        @Override
        public void removedSyncBeforeConstraints(final Entity removed) {
            delegate(new _FunctionTypes._void_P1_E0<IEntityListener>() {
                public void invoke(IEntityListener listener) {
                    listener.removedSyncBeforeConstraints(removed);
                }
            });
        }

        @Override
        public void removedSyncAfterConstraints(final Entity removed) {
            delegate(new _FunctionTypes._void_P1_E0<IEntityListener>() {
                public void invoke(IEntityListener listener) {
                    listener.removedSyncAfterConstraints(removed);
                }
            });
        }

        @Override
        public void addedSyncBeforeFlush(final Entity added) {
            delegate(new _FunctionTypes._void_P1_E0<IEntityListener>() {
                public void invoke(IEntityListener listener) {
                    listener.addedSyncBeforeFlush(added);
                }
            });
        }

        @Override
        public void updatedSyncBeforeFlush(final Entity old, final Entity current) {
            delegate(new _FunctionTypes._void_P1_E0<IEntityListener>() {
                public void invoke(IEntityListener listener) {
                    listener.updatedSyncBeforeFlush(old, current);
                }
            });
        }

        @Override
        public void removedSyncBeforeFlush(final Entity removed) {
            delegate(new _FunctionTypes._void_P1_E0<IEntityListener>() {
                public void invoke(IEntityListener listener) {
                    listener.removedSyncBeforeFlush(removed);
                }
            });
        }

        /**
         * Looks the listeners up on every event, so listeners added or removed after the delegate
         * was created are taken into account. A null result from the store means the type
         * currently has no listeners, and nothing is fired. An exception thrown by one listener
         * ends the loop, so the listeners after it do not receive that event.
         */
        private void delegate(_FunctionTypes._void_P1_E0<? super IEntityListener> fire) {
            LocalEventsMultiplexerProxy localEventsMultiplexerProxy = (LocalEventsMultiplexerProxy) ServiceLocator.getBean("localEventsMultiplexerProxy");
            Iterable<IEntityListener> listeners = localEventsMultiplexerProxy.getListeners(entityType);
            if (listeners != null) {
                for (IEntityListener listener : listeners) {
                    fire.invoke(listener);
                }
            }
        }
    }
}
