/*
 * Stand-in for com.google.android.gms.tasks.Task and OnCompleteListener (play-services-tasks is
 * not served on Maven Central): an already finished task with a result or an exception, with the
 * members that kotlinx.coroutines.tasks.await reads.
 */
package com.google.android.gms.tasks

import java.util.concurrent.Executor

class Task<TResult> internal constructor(private val vysledek: TResult?, val exception: Exception?) {

    val isComplete: Boolean get() = true

    val isCanceled: Boolean get() = false

    @Suppress("UNCHECKED_CAST")
    val result: TResult
        get() = if (exception == null) vysledek as TResult else throw IllegalStateException(exception)

    fun addOnCompleteListener(executor: Executor, listener: OnCompleteListener<TResult>): Task<TResult> {
        executor.execute { listener.onComplete(this) }
        return this
    }
}

fun interface OnCompleteListener<TResult> {
    fun onComplete(task: Task<TResult>)
}
