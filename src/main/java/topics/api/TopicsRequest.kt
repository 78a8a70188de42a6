/*
 * Holds the inputs of a topics request, an SDK name defaulting to empty and an observation flag
 * defaulting to false, and compares requests by value.
 */
package topics.api

class TopicsRequest constructor(

    val adsSdkName: String = "",

    val shouldRecordObservation: Boolean = false

) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TopicsRequest) return false

        return adsSdkName == other.adsSdkName && shouldRecordObservation == other.shouldRecordObservation
    }

    override fun hashCode(): Int {
        var hashCode = adsSdkName.hashCode()
        // The hash mixes both fields that equals compares, using multiplier 31, so equal requests
        // get equal hashes.
        hashCode = hashCode * 31 + shouldRecordObservation.hashCode()
        return hashCode
    }

    override fun toString(): String {
        return "GetTopicsRequest: adsSdkName=$adsSdkName, shouldRecordObservation=$shouldRecordObservation"
    }

    class Builder
}
