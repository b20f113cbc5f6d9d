/*
 * Runs a suspending function of one or two parameters synchronously on the calling thread, with
 * the completion's context installed as the thread context for the length of the call. Both
 * methods take the same steps: wrap the completion for debug probes, invoke the block with that
 * wrapper as its continuation, then resume the wrapper with either the thrown failure or the
 * returned value. A COROUTINE_SUSPENDED return resumes nothing here; the block keeps the wrapper
 * and resumes it later itself.
 */
package app.coroutine;

import kotlinx.coroutines.internal.ThreadContextKt;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.TypeIntrinsics;

/**
 * Runs a suspending block directly in the current thread under the completion's context.
 * A result that is not a suspension resumes the completion at once.
 */
public abstract class SuspendRunnersKt {
    public static final void runSuspend(Function1 block, Continuation completion) {
        Continuation resultCompletion = DebugProbesKt.probeCoroutineCreated(completion);

        Object result;
        try {
            CoroutineContext context = completion.getContext();
            // The state returned here must be handed back to restoreThreadContext, and the finally
            // block does that even when the block throws.
            Object previousState = ThreadContextKt.updateThreadContext(context, null);

            try {
                // beforeCheckcastToFunctionOfArity throws ClassCastException when block is not a
                // one-argument function, so that mismatch also reaches the completion as a
                // failure.
                result = ((Function1) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 1)).invoke(resultCompletion);
            } finally {
                ThreadContextKt.restoreThreadContext(context, previousState);
            }
        } catch (Throwable exception) {
            result = ResultKt.createFailure(exception);
            resultCompletion.resumeWith(result);
            return;
        }

        // Resuming here after a suspension as well would resume the same continuation twice.
        if(result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            resultCompletion.resumeWith(result);
        }

    }

    public static final void runSuspendWithArg(Function2 block, Object receiver, Continuation completion) {
        Continuation resultCompletion = DebugProbesKt.probeCoroutineCreated(completion);

        Object result;
        try {
            CoroutineContext context = completion.getContext();
            Object previousState = ThreadContextKt.updateThreadContext(context, null);

            try {
                // Same steps as runSuspend, with receiver passed before the continuation and arity
                // 2 checked.
                result = ((Function2) TypeIntrinsics.beforeCheckcastToFunctionOfArity(block, 2)).invoke(receiver, resultCompletion);
            } finally {
                ThreadContextKt.restoreThreadContext(context, previousState);
            }
        } catch (Throwable exception) {
            result = ResultKt.createFailure(exception);
            resultCompletion.resumeWith(result);
            return;
        }

        if(result != IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            resultCompletion.resumeWith(result);
        }

    }
}
