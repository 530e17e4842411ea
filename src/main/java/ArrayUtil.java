/**
 * Grows the array to the larger of index + 1 and twice its length when needed, so callers must
 * keep the returned array.
 */
public final class ArrayUtil {

	/**
	 * Stores value at index and returns the array, or a copy grown to hold index when index is
	 * past its end.
	 */
	public static final String[] put(String[] array, String value, int index) {
		if (index >= array.length) {
			String[] grown = new String[Math.max(index + 1, array.length * 2)];
			System.arraycopy(array, 0, grown, 0, array.length);
			array = grown;
		}
		array[index] = value;
		return array;
	}
}
