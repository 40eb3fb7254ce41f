package one.upswing.sdk

/**
 * Sealed result of an operation: Success carries a value and Failure carries an error message.
 * Both compare by content, and both build their text with LogMessageBuilder.
 */
sealed class ResultWrapper<out T> {
    /**
     * Equality ignores the type argument, so Success<Int>(1) equals Success<Any>(1).
     */
    class Success<T>(val value: T) : ResultWrapper<T>() {
        override fun toString(): String {
            return LogMessageBuilder.start("Success(data=").append(value).append(')').toString()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Success<*>) return false

            if (value != other.value) return false

            return true
        }

        override fun hashCode(): Int {
            // A null value hashes to 0, matching equals, which treats two null values as equal.
            var result = value?.hashCode() ?: 0
            return result
        }
    }

    /**
     * T is carried by no field, so Failures with the same message are equal whatever their type
     * argument.
     */
    class Failure<T>(val errorResponse: String) : ResultWrapper<T>() {
        override fun toString(): String {
            // The text label is "Error", not "Failure", for example Error(errorResponse=timeout).
            return LogMessageBuilder.start("Error(errorResponse=").append(errorResponse).append(')').toString()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Failure<*>) return false

            if (errorResponse != other.errorResponse) return false

            return true
        }

        override fun hashCode(): Int {
            var result = errorResponse.hashCode()
            return result
        }
    }
}
