package core;

public final class PathStringUtil {

	// Appends every part to the builder, in order
	public static StringBuilder appendParts(StringBuilder sb, String... parts) {
		for (String part : parts) {
			sb.append(part);
		}
		return sb;
	}
}
