package app.coroutine;

import kotlin.ResultKt;
import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

/**
 * Starts coroutines and resumes them through a cancellable dispatch.
 * If starting fails, the completion is resumed with the failure and the exception is rethrown.
 */
public abstract class CoroutineStartersKt {
    /**
     * Resumes the completion with the failure, then throws from inside the try so the catch
     * rethrows it unchecked.
     */
    private static final void resumeWithException(Continuation completion, Throwable it) {
        try {
            completion.resumeWith(ResultKt.createFailure(it));
            // If completion.resumeWith itself throws, that exception propagates instead of the original
            // one.
            throw it;
        } catch (Throwable e) {
            // rethrow never returns; the throw keyword only satisfies the compiler's flow
            // analysis.
            throw rethrow(e);
        }
    }

    /**
     * Resumes the given continuation with Unit; failures go to [completion].
     */
    public static final void startCoroutineWithCompletion(Continuation block, Continuation completion) {
        // Any failure while intercepting or dispatching reaches the completion and is then
        // rethrown to the caller.
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(block);
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    /**
     * Creates a coroutine from the block with the given completion and starts it.
     */
    public static final void startBlockCoroutine(Function1 block, Continuation completion) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, completion));
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, null);
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    /**
     * Creates a coroutine from the block with the given receiver and completion and starts it
     * with the given cancellation handler.
     */
    public static final void startReceiverCoroutine(Function2 block, Object receiver, Continuation completion, Function1 onCancellation) {
        try {
            Continuation intercepted = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
            // Unlike the other starters, this one hands the cancellation handler through to the
            // dispatch.
            DispatchedContinuationKt.resumeCancellableWith(intercepted, Unit.INSTANCE, onCancellation);
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    public static void startReceiverCoroutine$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object marker) {
        // Bit 4 of the mask marks onCancellation as omitted; it is then replaced by null whatever
        // value was passed.
        startReceiverCoroutine(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
