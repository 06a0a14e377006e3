/*
 * Runs caller-supplied blocks inside an ExecutionContext, which carries logs, values and errors
 * for one operation and is kept in a concurrent registry keyed by a random UUID. exec,
 * execWithCatch and retVal all follow the same path: create or reuse a context, register it, run
 * the block, then in SYNC mode complete the context and unregister it. Any throwable is first
 * passed to ResultLogger.logException and then either rethrown or returned, depending on the
 * method and its ErrorMode. Each context is named after the first stack frame outside this object.
 */
package com.melrarex.lavasdk.internal

import com.melrarex.lavasdk.internal.core.ErrorMode
import com.melrarex.lavasdk.internal.core.ExecutionContext
import com.melrarex.lavasdk.internal.core.ExecutionMode
import com.melrarex.lavasdk.internal.core.ResultLogger
import java.util.UUID

object Wrapper {

    /**
     * ServerLogger stamps this category and type on every event it posts, and isServerLogEvent
     * recognises those events by the type alone.
     */
    const val WRAPPER_TRACKER_CATEGORY = "debug"
    const val WRAPPER_TRACKER_TYPE = "log"
    fun isServerLogEvent(event: ApiModels.TrackEvent) = (event.tracker_type == WRAPPER_TRACKER_TYPE)

    // region Context management

    private val _contexts = java.util.concurrent.ConcurrentHashMap<String, ExecutionContext>()

    internal fun findContext(contextId: String): ExecutionContext? {
        return _contexts[contextId]
    }

    internal fun registerContext(ctx: ExecutionContext) {
        _contexts[ctx.contextId] = ctx
    }

    internal fun unregisterContext(ctx: ExecutionContext) {
        _contexts.remove(ctx.contextId)
    }

    // Returns "Class.method" of the first stack frame outside Wrapper that called into it
    private fun getLogContext(): String {
        // Example trace: getStackTrace, Wrapper.getLogContext, Wrapper.exec, Foo.bar gives
        // "Foo.bar". The first Wrapper frame sets the flag, further Wrapper frames such as
        // exec$default are skipped, and the next foreign frame is taken.
        val callerCallStack = Thread.currentThread().stackTrace
        val wrapperObjectName = this::class.qualifiedName
        var callerIndex = -1
        var lookingForCaller = false
        for (i in callerCallStack.indices) {
            val isWrapperFrame = callerCallStack[i].className == wrapperObjectName
            if (!lookingForCaller) {
                if (isWrapperFrame) lookingForCaller = true
            } else if (!isWrapperFrame) {
                callerIndex = i
                break
            }
        }

        return if (callerIndex >= 0) {
            val caller = callerCallStack[callerIndex]
            caller.className + "." + caller.methodName
        } else {
            "Context???"
        }
    }

    // endregion


    // *** Major method ***

    // region Interface
    /**
     * Use Wrapper.exec to simplify your code with autocatching/logging exceptions and ResultListeners
     */

    fun exec(
        code: (ExecutionContext) -> Unit,
        intentMessage: String? = null,
        executionMode: ExecutionMode = ExecutionMode.SYNC
    ) {

        val ctxId = UUID.randomUUID().toString()
        val ctxName = this.getLogContext()
        val ctx = ExecutionContext(ctxId, ctxName, intentMessage)

        // In non-SYNC modes the context stays registered after this call returns, until some
        // holder calls ctx.complete(), which unregisters it.
        registerContext(ctx)
        try {
            code(ctx)
            // complete() itself unregisters the context, so the removal in finally is a no-op on
            // success; if complete() throws, for example from the completion callback, the catch
            // logs that as an exception too.
            if (executionMode == ExecutionMode.SYNC) ctx.complete()
        } catch (e: Throwable) {
            ResultLogger.logException(ctx, e)
            // No completion happens on this path, so neither a success log nor the ResultListener
            // fires.
            throw e
        } finally {
            if (executionMode == ExecutionMode.SYNC) unregisterContext(ctx)
        }
    }

    /**
     * Use Wrapper.execWithCatch to simplify your code with autocatching/logging exceptions;
     * returns the caught exception when it is not rethrown
     */
    fun execWithCatch(
        code: (ExecutionContext) -> Unit,
        errorMode: ErrorMode = ErrorMode.RETHROW_EXCEPTIONS,
        intentMessage: String? = null,
        executionMode: ExecutionMode = ExecutionMode.SYNC,
        context: ExecutionContext? = null
    ): Throwable? {

        // Reuse given context if have
        val ctx: ExecutionContext
        if (context == null) {
            val ctxId = UUID.randomUUID().toString()
            val ctxName = getLogContext()
            ctx = ExecutionContext(ctxId, ctxName, intentMessage)

            registerContext(ctx)
        } else {
            // A context passed in is not registered here, but in SYNC mode it is still completed
            // and unregistered below.
            ctx = context
        }

        // execution
        try {
            code(ctx)
            if (executionMode == ExecutionMode.SYNC) ctx.complete()
        } catch (e: Throwable) {
            ResultLogger.logException(ctx, e)
            if (errorMode == ErrorMode.RETHROW_EXCEPTIONS) {
                throw e
            } else {
                // With any ErrorMode other than RETHROW_EXCEPTIONS, the throwable is returned to
                // the caller instead of thrown; a null result means the block succeeded.
                return e
            }
        } finally {
            if (executionMode == ExecutionMode.SYNC) unregisterContext(ctx)
        }

        return null
    }

    fun <T> retVal(
        code: (ExecutionContext) -> T,
        errorMode: ErrorMode = ErrorMode.RETHROW_EXCEPTIONS,
        intentMessage: String? = null,
        defaultValue: T? = null,
        executionMode: ExecutionMode = ExecutionMode.SYNC
    ): T? {
        val ctxId = UUID.randomUUID().toString()
        val ctxName = getLogContext()
        val ctx = ExecutionContext(ctxId, ctxName, intentMessage)

        registerContext(ctx)
        try {
            val ret = code(ctx)
            // complete(ret) logs the result as Gson JSON.
            if (executionMode == ExecutionMode.SYNC) ctx.complete(ret)
            return ret
        } catch (e: Throwable) {
            ResultLogger.logException(ctx, e)
            if (errorMode == ErrorMode.RETHROW_EXCEPTIONS)
                throw e
            else
                return defaultValue
        } finally {
            if (executionMode == ExecutionMode.SYNC) unregisterContext(ctx)
        }
    }
    // endregion
}
