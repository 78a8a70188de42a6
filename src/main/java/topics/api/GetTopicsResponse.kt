/*
 * Holds a list of Topic values and compares two responses regardless of the order of that list.
 */
package topics.api

import java.util.Objects

class GetTopicsResponse(val topics: List<Topic>) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetTopicsResponse) return false
        // The sizes must match first; after that only the distinct members count, so [A, A, B]
        // equals [A, B, B].
        if (topics.size != other.topics.size) return false

        // Check if Topic list equals independent of the order of items.
        val thisTopics: Set<Topic> = HashSet(topics)
        val otherTopics: Set<Topic> = HashSet(other.topics)
        return thisTopics == otherTopics
    }

    override fun hashCode(): Int {
        return Objects.hash(topics)
    }

    override fun toString(): String {
        return "Topics=$topics"
    }
}
