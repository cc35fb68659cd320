package br.cdn.tv.br.stbnative.utils

/** Result of a backend call: its status, the data on success and a message. */
class ResourceSuccessError<T>(
    val data: T? = null,
    msg: String? = null,
    val status: Status,
) {
    val message: String? = msg

    companion object {
        /**
         * A success never has a message.
         */
        fun <T> success(data: T?): ResourceSuccessError<T> = ResourceSuccessError(data, null, Status.SUCCESS)

        /**
         * A null status falls back to ERROR.
         */
        fun <T> error(msg: String, data: T?, status: Status?): ResourceSuccessError<T> =
            ResourceSuccessError(data, msg, status ?: Status.ERROR)
    }
}
