/*
 * Topic values that compare equal when the topic code, the taxonomy version and the model version
 * all match.
 */
package topics.api

class Topic(val topicCode: Int, val taxonomyVersion: Long, val modelVersion: Long) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Topic) return false

        return taxonomyVersion == other.taxonomyVersion &&
            modelVersion == other.modelVersion &&
            topicCode == other.topicCode
    }

    override fun hashCode(): Int {
        var hashCode = taxonomyVersion.hashCode()
        // The hash folds the three fields that equals compares, with multiplier 31 and taxonomy
        // version first, so equal topics get equal hashes.
        hashCode = hashCode * 31 + modelVersion.hashCode()
        hashCode = hashCode * 31 + topicCode.hashCode()
        return hashCode
    }

    override fun toString(): String {
        return "Topic { " + "TaxonomyVersion=" + taxonomyVersion + ", " +
            "ModelVersion=" + modelVersion + ", " +
            "TopicCode=" + topicCode + " }"
    }
}
