package app.coroutine;

import e6.i_2;

import k5.n_2;
import k5.o_2;
import k5.u_2;

import m5.d_2;

import n5.b_2;

import u5.l_2;
import u5.p_2;

/**
 * Starts coroutines and resumes them through a cancellable dispatch.
 * If starting fails, the completion is resumed with the failure and the exception is rethrown.
 */
public abstract class CoroutineStartersKt {
    /**
     * Resumes the completion with the failure, then throws from inside the try so the catch
     * rethrows it unchecked.
     */
    private static final void resumeWithException(d_2 completion, Throwable it) {
        try {
            n_2.a_2 companion = n_2.a;
            completion.f(n_2.a(o_2.a(it)));
            // If completion.f itself throws, that exception propagates instead of the original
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
    public static final void startCoroutineWithCompletion(d_2 block, d_2 completion) {
        // Any failure while intercepting or dispatching reaches the completion and is then
        // rethrown to the caller.
        try {
            d_2 intercepted = b_2.c(block);
            n_2.a_2 companion = n_2.a;
            i_2.c(intercepted, n_2.a(u_2.a), null, 2, null);
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    /**
     * Creates a coroutine from the block with the given completion and starts it.
     */
    public static final void startBlockCoroutine(l_2 block, d_2 completion) {
        try {
            d_2 intercepted = b_2.c(b_2.a(block, completion));
            n_2.a_2 companion = n_2.a;
            i_2.c(intercepted, n_2.a(u_2.a), null, 2, null);
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    /**
     * Creates a coroutine from the block with the given receiver and completion and starts it
     * with the given cancellation handler.
     */
    public static final void startReceiverCoroutine(p_2 block, Object receiver, d_2 completion, l_2 onCancellation) {
        try {
            d_2 intercepted = b_2.c(b_2.b(block, receiver, completion));
            n_2.a_2 companion = n_2.a;
            // Unlike the other starters, this one hands the cancellation handler through to the
            // dispatch.
            i_2.b(intercepted, n_2.a(u_2.a), onCancellation);
        } catch (Throwable exception) {
            resumeWithException(completion, exception);
        }
    }

    public static void startReceiverCoroutine$default(p_2 block, Object receiver, d_2 completion, l_2 onCancellation, int mask, Object marker) {
        // Bit 4 of the mask marks onCancellation as omitted; it is then replaced by null whatever
        // value was passed.
        startReceiverCoroutine(block, receiver, completion, (mask & 4) != 0 ? null : onCancellation);
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
