/*
 * Checks how EventWrapper.isMatch pairs an event with a receiver, either by a string tag or by a
 * target class plus an int code, and how extra constructor values become attaches. The tests post
 * to the default EventBus, so a sticky event left by one test would reach the next; the clean-up
 * after each test drops them. A successful match also removes the matched sticky event from the
 * bus, unless the receiver passes false or the sender built the event with false.
 */
package com.like.entity;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Matching of the events that screens post to each other, and what a match does to a sticky event.
 * Robolectric only because EventBus needs the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventWrapperTest {

    private final EventBus bus = EventBus.getDefault();

    @After
    public void clearSticky() {
        // Runs after every test, pass or fail, because the default bus is shared by all tests.
        bus.removeAllStickyEvents();
    }

    @Test
    public void matchesByTagOrByClassAndCode() {
        EventWrapper<String> tagged = new EventWrapper<>("x", "select_text");
        assertTrue(EventWrapper.isMatch(tagged, "select_text"));
        assertFalse(EventWrapper.isMatch(tagged, "address"));
        assertFalse(EventWrapper.isMatch(tagged, String.class, 0));

        EventWrapper<String> addressed = new EventWrapper<>("7", String.class, 100);
        assertTrue(EventWrapper.isMatch(addressed, String.class, 100));
        assertFalse(EventWrapper.isMatch(addressed, String.class, 101));
        assertFalse(EventWrapper.isMatch(addressed, Integer.class, 100));
        // The two ways of addressing never mix: a tag-only event fails a class-and-code match,
        // even with code 0, and an addressed event fails a tag match.
        assertFalse(EventWrapper.isMatch(addressed, "select_text"));
    }

    @Test
    public void trailingValuesAreAttachesButATrailingBooleanIsNot() {
        EventWrapper<String> withText = new EventWrapper<>("7", String.class, 100, "hello");
        assertEquals("hello", withText.attaches[0]);
        EventWrapper<String> withFlag = new EventWrapper<>("7", String.class, 100, false);
        // A lone trailing false is read as the keep-sticky flag, not as an attach, so attaches
        // stays null, just as with no extras at all.
        assertNull(withFlag.attaches);
        assertNull(new EventWrapper<>("7", String.class, 100).attaches);
    }

    @Test
    public void aMatchRemovesTheStickyEventUnlessToldToKeepIt() {
        EventWrapper<String> event = new EventWrapper<>("7", String.class, 100);
        bus.postSticky(event);
        // A failed match leaves the sticky event on the bus.
        assertFalse(EventWrapper.isMatch(event, String.class, 101));
        assertSame(event, bus.getStickyEvent(EventWrapper.class));
        assertTrue(EventWrapper.isMatch(event, String.class, 100, false));
        assertSame(event, bus.getStickyEvent(EventWrapper.class));
        assertTrue(EventWrapper.isMatch(event, String.class, 100));
        assertNull(bus.getStickyEvent(EventWrapper.class));

        EventWrapper<String> tagged = new EventWrapper<>("k", "keyword");
        bus.postSticky(tagged);
        assertTrue(EventWrapper.isMatch(tagged, "keyword", false));
        assertSame(tagged, bus.getStickyEvent(EventWrapper.class));
        assertTrue(EventWrapper.isMatch(tagged, "keyword"));
        assertNull(bus.getStickyEvent(EventWrapper.class));
    }

    @Test
    public void aSenderCanKeepItsStickyEventForALaterReceiver() {
        // Here the false comes from the sender, so the event stays sticky even after a plain match
        // that would otherwise remove it.
        EventWrapper<String> event = new EventWrapper<>("7", String.class, 100, false);
        bus.postSticky(event);
        assertTrue(EventWrapper.isMatch(event, String.class, 100));
        assertSame(event, bus.getStickyEvent(EventWrapper.class));
    }
}
