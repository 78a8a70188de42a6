/*
 * Maps int keys to values in two parallel arrays kept sorted by key, with size counting the used
 * slots. put appends when the key exceeds the last one and otherwise defers to insert. insert
 * looks the key up with OkClickListener.binarySearch, then overwrites a match, reuses a DELETED
 * slot at the insertion point or shifts later entries right. getOrDefault treats a DELETED slot as
 * absent.
 */
package app.sparse;

import app.registry.OkClickListener;

public final class SortedIntMap<E> implements Cloneable {
	// Marks a removed slot
	public static final Object DELETED = new Object();

	public int size;
	public int[] keys;
	public Object[] values;

	public SortedIntMap() {
		// Capacity: smallest 2^n - 12 that holds 40, divided by 4
		int initialSize = 4;
		while (true) {
			if (initialSize >= 32) {
				initialSize = 40;
				break;
			} else {
				final int n = (1 << initialSize) - 12;
				if (40 <= n) {
					initialSize = n;
					break;
				}
			}
			++initialSize;
		}
		// With the loop above settling on 52, the map starts with 13 slots.
		final int n = initialSize / 4;
		keys = new int[n];
		values = new Object[n];
	}

	public final void put(final int key, final E value) {
		final int size = this.size;
		if (size != 0 && key <= keys[size - 1]) {
			insert(key, value);
		} else {
			int pos = size;
			if (pos >= keys.length) {
				// Growth takes the smallest 2^k - 12 (k from 4 to 31) not below four times the
				// needed count, then divides by 4. Appending a 14th key gives 56, which rounds to
				// 116, so 29 slots.
				int n = (pos + 1) * 4;
				int initialSize = 4;
				while (true) {
					if (initialSize < 32) {
						final int n2 = (1 << initialSize) - 12;
						if (n <= n2) {
							n = n2;
							break;
						}
						++initialSize;
						continue;
					}
					break;
				}
				int[] keys = new int[n /= 4];
				Object[] values = new Object[n];
				System.arraycopy(this.keys, 0, keys, 0, this.keys.length);
				System.arraycopy(this.values, 0, values, 0,
						this.values.length);
				this.keys = keys;
				this.values = values;
			}
			keys[pos] = key;
			values[pos] = value;
			this.size = pos + 1;
		}
	}

	@Override
	public final SortedIntMap<E> clone() {
		try {
			final SortedIntMap<E> map = (SortedIntMap<E>) super.clone();
			// Cloning both arrays keeps the copy's keys and slots independent of this map; the
			// stored values themselves are shared.
			map.keys = keys.clone();
			map.values = values.clone();
			return map;
		} catch (final CloneNotSupportedException cause) {
			throw new AssertionError(cause);
		}
	}

	public final Object getOrDefault(final int key, final Integer defaultValue) {
		final int[] keys = this.keys;
		final int i = OkClickListener.binarySearch(size, key, keys);
		if (i >= 0) {
			final Object value = values[i];
			if (value != DELETED)
				return value;
		}
		return defaultValue;
	}

	/* Insert a value anywhere in the map. O(n) */
	public final void insert(final int key, final E value) {
		final int[] keys = this.keys;
		final int i = OkClickListener.binarySearch(size, key, keys);
		if (i < 0) {
			final int pos = ~i;
			// ~i is the insertion point. A DELETED entry there is overwritten without shifting,
			// and order holds because the new key falls between that slot's neighbours.
			if (pos < size && values[pos] == DELETED) {
				this.keys[pos] = key;
				values[pos] = value;
				return;
			}
			int pos2 = size;
			if (pos2 >= this.keys.length) {
				int n = (pos2 + 1) * 4;
				int initialSize = 4;
				while (true) {
					if (initialSize < 32) {
						final int n2 = (1 << initialSize) - 12;
						if (n <= n2) {
							n = n2;
							break;
						}
						++initialSize;
						continue;
					}
					break;
				}
				int[] keys2 = new int[n /= 4];
				Object[] values = new Object[n];
				System.arraycopy(this.keys, 0, keys2, 0, this.keys.length);
				System.arraycopy(this.values, 0, values, 0,
						this.values.length);
				this.keys = keys2;
				this.values = values;
			}
			pos2 = size - pos;
			if (pos2 != 0) {
				final int[] keys2 = this.keys;
				// Moves entries from pos onward one slot right to open pos. For keys 1, 5, 9 and a
				// new key 3, pos is 1, so 5 and 9 move up.
				System.arraycopy(keys2, pos, keys2, pos + 1, pos2);
				final Object[] values = this.values;
				System.arraycopy(values, pos, values, pos + 1, size - pos);
			}
			this.keys[pos] = key;
			values[pos] = value;
			++size;
		} else {
			values[i] = value;
		}
	}

	@Override
	public final String toString() {
		final int n = size;
		if (n <= 0)
			return "{}";
		final StringBuilder buffer = new StringBuilder(n * 28);
		buffer.append('{');
		for (int i = 0; i < size; ++i) {
			if (i > 0)
				buffer.append(", ");
			buffer.append(keys[i]);
			buffer.append('=');
			final Object value = values[i];
			// A map stored as its own value prints as "(this Map)" instead of recursing into
			// toString.
			if (value != this)
				buffer.append(value);
			else
				buffer.append("(this Map)");
		}
		buffer.append('}');
		return buffer.toString();
	}
}
