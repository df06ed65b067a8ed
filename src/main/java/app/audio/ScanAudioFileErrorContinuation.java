/*
 * Reports a failed audio-file scan to Dart as a method-channel error from inside a coroutine. It
 * keeps the reply and the exception; create copies both for a new completion. invoke runs that
 * copy once with Unit, and invokeSuspend sends error code "scanAudioFileAsync_ERROR" with the
 * exception's message.
 */
package app.audio;

import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ScanAudioFileErrorContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result result;
    public final Exception exception;

    public ScanAudioFileErrorContinuation(MethodChannel.Result result, Exception exception, Continuation completion) {
        super(2, completion);
        this.result = result;
        this.exception = exception;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ScanAudioFileErrorContinuation(result, exception, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // create ignores its first argument, so the cast only checks that p1 is a CoroutineScope.
        ScanAudioFileErrorContinuation continuation = (ScanAudioFileErrorContinuation) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object p1) {
        ResultKt.throwOnFailure(p1);
        // A null message is passed through as is, and the details argument is always null.
        String message = exception.getMessage();
        result.error("scanAudioFileAsync_ERROR", message, null);
        return Unit.INSTANCE;
    }
}
