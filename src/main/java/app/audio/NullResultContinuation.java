/*
 * Answers a method-channel reply with null from a coroutine body. create copies the stored reply
 * into a new instance for a new completion. invoke builds that copy and runs it once with Unit,
 * and invokeSuspend checks the resume value before replying.
 */
package app.audio;

import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class NullResultContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result result;

    public NullResultContinuation(MethodChannel.Result result, Continuation completion) {
        // Arity 2 matches Function2's scope and continuation parameters.
        super(2, completion);
        this.result = result;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new NullResultContinuation(result, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        NullResultContinuation continuation = (NullResultContinuation) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object p1) {
        // A failed resume value is rethrown here, so success(null) is sent only on a normal
        // resume.
        ResultKt.throwOnFailure(p1);
        result.success(null);
        return Unit.INSTANCE;
    }
}
