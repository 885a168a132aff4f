// Stand-in for the event bus of the event library GriefDefender ships: hands each posted event to the subscribers of its type.
package com.griefdefender.lib.kyori.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

    public interface Subscriber<E> {
        void on(E event);
    }

    private final List<Object[]> subscriptions = new CopyOnWriteArrayList<>();

    public <T> EventSubscription subscribe(Class<T> type, Subscriber<? super T> subscriber) {
        Object[] subscription = {type, subscriber};
        this.subscriptions.add(subscription);
        return () -> this.subscriptions.remove(subscription);
    }

    @SuppressWarnings("unchecked")
    public void post(Object event) {
        for (Object[] subscription : this.subscriptions) {
            if (((Class<?>) subscription[0]).isInstance(event)) ((Subscriber<Object>) subscription[1]).on(event);
        }
    }
}
