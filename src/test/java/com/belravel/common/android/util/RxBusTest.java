/*
 * Checks RxBus delivery by event type, its sticky last event and its named instances. Subscribers
 * register for a class and collect each delivered Position's value into a list, so each assertion
 * reads which events reached which subscriber.
 */
package com.belravel.common.android.util;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class RxBusTest {

    static class Position {
        final int value;

        Position(int value) {
            this.value = value;
        }
    }

    /**
     * Builds a subscriber that appends each delivered Position's value to the list.
     */
    private static Action1<Position> into(final List<Integer> list) {
        return new Action1<Position>() {
            @Override
            public void call(Position position) {
                list.add(position.value);
            }
        };
    }

    @Test
    public void lastEventIsStickyUntilRemovedAndNamedBusesAreSeparate() {
        RxBus bus = RxBus.getNamedInstance("TEST_BUS");
        assertSame(bus, RxBus.getNamedInstance("TEST_BUS"));
        assertNotSame(bus, RxBus.getInstance());

        List<Integer> early = new ArrayList<>();
        Subscription sub = bus.register(Position.class, into(early));
        bus.post(new Position(1));
        // An event of another type must not reach Position subscribers.
        bus.post("other type");
        bus.post(new Position(2));
        assertEquals("[1, 2]", early.toString());
        sub.unsubscribe();
        // Posted after unsubscribing, so early never sees it, but it becomes the bus's last event.
        bus.post(new Position(3));
        assertEquals("[1, 2]", early.toString());

        List<Integer> late = new ArrayList<>();
        bus.register(Position.class, into(late));
        assertEquals("[3]", late.toString());   // sticky last event

        List<Integer> other = new ArrayList<>();
        RxBus.getNamedInstance("OTHER_BUS").register(Position.class, into(other));
        // Named buses keep separate sticky events, so OTHER_BUS has none to replay.
        assertTrue(other.isEmpty());

        bus.removeLastStickyEvent();
        List<Integer> afterRemove = new ArrayList<>();
        bus.register(Position.class, into(afterRemove));
        // After removeLastStickyEvent, a new subscriber gets nothing until the next post.
        assertTrue(afterRemove.isEmpty());
    }
}
