/*
 * Answers a method-channel reply with Boolean.TRUE from inside a coroutine. create copies the
 * stored reply into a new instance for a new completion. invoke builds that copy and runs it once
 * with Unit, and invokeSuspend replies after checking the resume value.
 */
package app.audio;

import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class TrueResultContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result result;

    public TrueResultContinuation(MethodChannel.Result result, Continuation completion) {
        super(2, completion);
        this.result = result;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new TrueResultContinuation(result, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        TrueResultContinuation continuation = (TrueResultContinuation) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object p1) {
        // A failed resume value is rethrown here, so true is sent only on a normal resume.
        ResultKt.throwOnFailure(p1);
        // Dart receives a boxed true rather than null, so it can tell this outcome apart from a
        // null reply.
        result.success(Boolean.TRUE);
        return Unit.INSTANCE;
    }
}
