package app.coroutine;

import e6.e0_2;

import k5.n_2;
import k5.o_2;

import m5.d_2;

import n5.b_2;

import o5.g_2;

import u5.l_2;

import v5.p_2;

/**
 * Runs a suspending block directly in the current thread under the completion's context.
 * A result that is not a suspension resumes the completion at once.
 */
public abstract class SuspendRunnersKt {
    public static final void runSuspend(l_2 block, d_2 completion) {
        d_2 resultCompletion = g_2.a(completion);

        Object result;
        try {
            m5.g_2 context = completion.getContext();
            // The previous state is restored in finally, so the context is reset even when the
            // block throws.
            Object previousState = e0_2.c(context, null);

            try {
                result = ((l_2) p_2.a(block, 1)).c(resultCompletion);
            } finally {
                e0_2.a(context, previousState);
            }
        } catch (Throwable exception) {
            n_2.a_2 companion = n_2.a;
            result = o_2.a(exception);
            resultCompletion.f(n_2.a(result));
            // Returning here ensures the completion is resumed only once after a failure.
            return;
        }

        // Identity check against the suspension marker: a suspended block resumes resultCompletion
        // itself later, so resuming here would complete it twice.
        if(result != b_2.d()) {
            resultCompletion.f(n_2.a(result));
        }

    }

    public static final void runSuspendWithArg(u5.p_2 block, Object receiver, d_2 completion) {
        d_2 resultCompletion = g_2.a(completion);

        Object result;
        try {
            m5.g_2 context = completion.getContext();
            Object previousState = e0_2.c(context, null);

            try {
                result = ((u5.p_2) p_2.a(block, 2)).g(receiver, resultCompletion);
            } finally {
                e0_2.a(context, previousState);
            }
        } catch (Throwable exception) {
            n_2.a_2 companion = n_2.a;
            result = o_2.a(exception);
            resultCompletion.f(n_2.a(result));
            return;
        }

        if(result != b_2.d()) {
            resultCompletion.f(n_2.a(result));
        }

    }
}
