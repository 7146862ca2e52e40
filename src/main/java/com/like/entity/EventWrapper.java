package com.like.entity;

import de.greenrobot.event.EventBus;

/**
 * The event that screens post to each other on EventBus. It is addressed either by a tag or by the
 * receiving class and a request code, and carries data plus optional attaches.
 * <p>
 * A matching isMatch removes the event from the bus's sticky events, so a screen opened later is
 * not handed an old request again. Passing false keeps it there: the sender does so in the boolean
 * constructor (for example when a screen of the receiving class is still open and would otherwise
 * take the event away from the new one), the receiver in the boolean isMatch (for example when
 * several receivers of one sticky event register one after another).
 */
public class EventWrapper<T> {

    public T data;
    public String tag;
    public Class<?> clazz;
    public int requestCode;
    /** Extra values after the request code; null when none were given. */
    public Object[] attaches;
    /** Whether a match without an explicit boolean removes this event from the sticky events. */
    public boolean removeSticky = true;

    public EventWrapper(T data, String tag) {
        this.data = data;
        this.tag = tag;
    }

    public EventWrapper(T data, Class<?> clazz, int requestCode) {
        this.data = data;
        this.clazz = clazz;
        this.requestCode = requestCode;
    }

    /**
     * @param removeSticky false keeps the sticky event on the bus after a receiver matches it
     */
    public EventWrapper(T data, Class<?> clazz, int requestCode, boolean removeSticky) {
        this(data, clazz, requestCode);
        this.removeSticky = removeSticky;
    }

    public EventWrapper(T data, Class<?> clazz, int requestCode, Object... attaches) {
        this(data, clazz, requestCode);
        this.attaches = attaches;
    }

    public static boolean isMatch(EventWrapper<?> event, String tag) {
        return isMatch(event, tag, event.removeSticky);
    }

    /**
     * @param removeSticky whether a match removes the event from the sticky events
     */
    public static boolean isMatch(EventWrapper<?> event, String tag, boolean removeSticky) {
        return matched(event, tag != null && tag.equals(event.tag), removeSticky);
    }

    public static boolean isMatch(EventWrapper<?> event, Class<?> clazz, int requestCode) {
        return isMatch(event, clazz, requestCode, event.removeSticky);
    }

    /**
     * @param removeSticky whether a match removes the event from the sticky events
     */
    public static boolean isMatch(EventWrapper<?> event, Class<?> clazz, int requestCode, boolean removeSticky) {
        return matched(event, clazz != null && clazz == event.clazz && requestCode == event.requestCode, removeSticky);
    }

    private static boolean matched(EventWrapper<?> event, boolean match, boolean removeSticky) {
        // removeStickyEvent(Object) removes only this very event, so a plain post is unaffected.
        if (match && removeSticky) {
            EventBus.getDefault().removeStickyEvent(event);
        }
        return match;
    }
}
