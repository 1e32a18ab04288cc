/*
 * List helpers that accept null; size counts a null list as empty and returns 0.
 */
package util;

import java.util.List;

public final class ListUtils {
	private ListUtils() {
	}

	/** The number of elements; 0 for a null list. */
	public static int size(List<?> list) {
		return list == null ? 0 : list.size();
	}
}
