/*
 * Value object wrapping a required non-null payload and reported with Priority.DEFAULT; equality
 * and hash depend only on the payload, since the priority term is the same constant for every
 * instance.
 */
package app.core;

/**
 * An event object holding a payload with the default priority.
 */
public final class Event {

    public Event(Object payload) {
        // Rejecting null here lets equals, hashCode and toString use the payload without null
        // checks.
        if (payload == null) throw new NullPointerException("Null payload");
        this.payload = payload;
    }

    public final Object payload;

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Event)) return false;
        Event that = (Event) o;
        return this.payload.equals(that.payload) && Priority.DEFAULT.equals(Priority.DEFAULT);
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h *= 1000003;
        h ^= this.payload.hashCode();
        h *= 1000003;
        h ^= Priority.DEFAULT.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "Event{code=" + null + ", payload=" + payload + ", priority=" + Priority.DEFAULT + "}";
    }
}
