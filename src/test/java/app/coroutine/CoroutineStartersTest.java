/*
 * Drives the coroutine starters and runners from Java with plain lambdas and checks what reaches
 * the completion. A normal return delivers the value, returning COROUTINE_SUSPENDED delivers
 * nothing, and a throw delivers a Result.Failure. Recorder keeps every resumeWith argument in
 * order and can be told to throw after recording. That lets one test see a failure both recorded
 * and rethrown.
 */
package app.coroutine;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The coroutine starters of the library copy (plain JVM: no Android involved). */
public class CoroutineStartersTest {

    /** A continuation that records what it is resumed with. */
    static class Recorder implements Continuation<Object> {
        final List<Object> results = new ArrayList<>();
        /**
         * When set, resumeWith records the result first and only then throws this.
         */
        RuntimeException failOnResume;

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            results.add(result);
            if (failOnResume != null) throw failOnResume;
        }
    }

    static Throwable failure(Object result) {
        // A failed result arrives as a Result.Failure object rather than a thrown exception. This
        // casts it and takes the exception out, and the cast fails if the result was a success.
        return ((Result.Failure) result).exception;
    }

    @Test
    public void cancellableStartsDeliverToTheCompletion() {
        Recorder completion = new Recorder();
        // The lambda's parameter is the continuation. Returning a plain value means the block
        // ended without suspending, so "done" goes straight to the completion.
        CoroutineStartersKt.startBlockCoroutine((Function1<Continuation<Object>, Object>) c -> "done", completion);
        assertEquals("done", completion.results.get(0));

        Recorder withReceiver = new Recorder();
        Function1<Throwable, Unit> onCancellation = cause -> Unit.INSTANCE;
        // The receiver "hi" is passed to the block, which returns "hi!". onCancellation is only
        // handed over and is never triggered here.
        CoroutineStartersKt.startReceiverCoroutine((Function2<Object, Continuation<Object>, Object>) (r, c) -> r + "!", "hi", withReceiver, onCancellation);
        assertEquals("hi!", withReceiver.results.get(0));

        Recorder block = new Recorder();
        // Here the started thing is itself a continuation, and starting it resumes block with
        // Unit.
        CoroutineStartersKt.startCoroutineWithCompletion(block, new Recorder());
        assertSame(Unit.INSTANCE, block.results.get(0));
    }

    @Test
    public void aFailingStartReachesTheCompletionAndIsRethrown() {
        IllegalStateException boom = new IllegalStateException("boom");
        Recorder block = new Recorder();
        block.failOnResume = boom;
        Recorder completion = new Recorder();
        try {
            // block throws boom while being resumed. The starter hands that failure to completion
            // and still rethrows it, and the catch checks that it is the same instance.
            CoroutineStartersKt.startCoroutineWithCompletion(block, completion);
            fail();
        } catch (IllegalStateException e) {
            assertSame(boom, e);
        }
        assertSame(boom, failure(completion.results.get(0)));
    }

    @Test
    public void undispatchedRunsResumeUnlessSuspended() {
        Recorder completion = new Recorder();
        SuspendRunnersKt.runSuspend((Function1<Continuation<Object>, Object>) c -> 42, completion);
        assertEquals(42, completion.results.get(0));

        Recorder suspended = new Recorder();
        SuspendRunnersKt.runSuspendWithArg((Function2<Object, Continuation<Object>, Object>) (r, c) -> IntrinsicsKt.getCOROUTINE_SUSPENDED(), "x", suspended);
        // COROUTINE_SUSPENDED tells the runner the block will resume later on its own, so the
        // runner must not resume the continuation now.
        assertTrue(suspended.results.isEmpty());

        Recorder failed = new Recorder();
        RuntimeException boom = new RuntimeException("boom");
        // The thrown exception is caught and delivered as a failure result instead of escaping
        // runSuspendWithArg.
        SuspendRunnersKt.runSuspendWithArg((Function2<Object, Continuation<Object>, Object>) (r, c) -> { throw boom; }, "x", failed);
        assertSame(boom, failure(failed.results.get(0)));
    }
}
