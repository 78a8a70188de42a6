/*
 * Exposes an enum array as a read-only, serializable List whose contains and indexOf find an
 * element through its ordinal in constant time instead of scanning.
 */
package app.enums

import java.io.Serializable

class EnumList<T : Enum<T>>(private val values : Array<T>) : AbstractList<T>(), Serializable {
    override val size : Int
        get() = values.size

    override fun contains(element : T) : Boolean {
        // Only finds elements stored at the index of their own ordinal.
        return values.getOrNull(index = element.ordinal) == element
    }

    override fun get(index : Int) : T {
        if (index !in 0 until size) throw IndexOutOfBoundsException("index: $index, size: $size")
        return values[index]
    }

    override fun indexOf(element : T) : Int {
        val ordinal = element.ordinal
        return if (values.getOrNull(index = ordinal) == element) ordinal else -1
    }

    override fun lastIndexOf(element : T) : Int = indexOf(element)
}
