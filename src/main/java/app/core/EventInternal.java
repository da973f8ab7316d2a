/*
 * Value holder for an event sent over a named transport, carrying an optional code, an encoded
 * payload, two timestamps and string metadata. equals and hashCode use every field, treat code as
 * nullable and dereference the others directly. toBuilder copies the fields into an
 * EventInternalBuilder with its own metadata map, so later edits to the builder's map do not reach
 * this event.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

public final class EventInternal
{
	public final String transportName;
	public final Integer code;
	public final EncodedPayload encodedPayload;
	public final long eventMillis;
	public final long uptimeMillis;
	public final Map autoMetadata;

	public EventInternal(String transportName, Integer code, EncodedPayload encodedPayload, long eventMillis, long uptimeMillis, Map autoMetadata)
	{
		this.transportName = transportName;
		this.code = code;
		this.encodedPayload = encodedPayload;
		this.eventMillis = eventMillis;
		this.uptimeMillis = uptimeMillis;
		this.autoMetadata = autoMetadata;
	}

	@Override
	public final boolean equals(Object obj)
	{
		boolean result = true;
		if (obj == this)
		{
			return true;
		}
		if (obj instanceof EventInternal) {
			EventInternal eventInternal = (EventInternal) obj;
			Integer code = this.code;
			if (this.transportName.equals(eventInternal.transportName) && (code != null ? code.equals(eventInternal.code) : eventInternal.code == null) && this.encodedPayload.equals(eventInternal.encodedPayload) && this.eventMillis == eventInternal.eventMillis && this.uptimeMillis == eventInternal.uptimeMillis && this.autoMetadata.equals(eventInternal.autoMetadata)) {
				return result;
			}
		}
		result = false;
		return result;
	}

	@Override
	public final int hashCode()
	{
		// Multiply-and-xor chain with 1000003 over each field in equals order; each long is folded
		// as high 32 bits xor low 32 bits, and a null code adds 0, so equal events always hash
		// alike.
		int hashCode = (this.transportName.hashCode() ^ 1000003) * 1000003;
		Integer code = this.code;
		int codeHash = code == null ? 0 : code.hashCode();
		long eventMillis = this.eventMillis;
		long uptimeMillis = this.uptimeMillis;
		return ((((((((hashCode ^ codeHash) * 1000003) ^ this.encodedPayload.hashCode()) * 1000003) ^ ((int) (eventMillis ^ (eventMillis >>> 32)))) * 1000003) ^ ((int) (uptimeMillis ^ (uptimeMillis >>> 32)))) * 1000003) ^ this.autoMetadata.hashCode();
	}

	@Override
	public final String toString() {
		return "EventInternal{transportName=" + this.transportName + ", code=" + this.code + ", encodedPayload=" + this.encodedPayload + ", eventMillis=" + this.eventMillis + ", uptimeMillis=" + this.uptimeMillis + ", autoMetadata=" + this.autoMetadata + "}";
	}

	public final String getMetadataString(String key) {
		// Metadata values are cast to String; a missing key gives an empty string rather than
		// null.
		String value = (String) autoMetadata.get(key);
		return value == null ? "" : value;
	}

	public final int getMetadataInt(String key) {
		String value = (String) autoMetadata.get(key);
		// A missing key gives 0; a value that is not a decimal integer makes Integer.valueOf throw
		// NumberFormatException.
		return value == null ? 0 : Integer.valueOf(value).intValue();
	}

	public final EventInternalBuilder toBuilder() {
		EventInternalBuilder builder = new EventInternalBuilder();
		String name = transportName;
		// transportName is required; when it is null, NullPointerException is thrown before any
		// builder field is set.
		if (name != null) {
			builder.transportName = name;
			builder.code = code;
			builder.setEncodedPayload(encodedPayload);
			builder.eventMillis = eventMillis;
			builder.uptimeMillis = uptimeMillis;
			// Copies the map so the builder can change it without altering this event's metadata.
			builder.autoMetadata = new HashMap(autoMetadata);
			return builder;
		}
		throw new NullPointerException("Null transportName");
	}
}
