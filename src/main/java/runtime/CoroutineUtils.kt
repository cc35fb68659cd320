package runtime

/** Rethrows the exception of a failed coroutine result handed to invokeSuspend. */
fun throwOnFailure(value: Any?) {
    if (value != null && value.javaClass.name == "kotlin.Result\$Failure") {
        throw value.javaClass.getField("exception").get(value) as Throwable
    }
}
