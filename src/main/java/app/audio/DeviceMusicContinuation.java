/*
 * Delivers a list of songs to a Flutter method-channel reply from inside a coroutine. The
 * constructor keeps the reply and the list. create copies both into a fresh instance bound to a
 * new completion. invoke builds that copy and runs its body once with Unit, and invokeSuspend
 * answers the reply with the list.
 */
package app.audio;

import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class DeviceMusicContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result result;
    public final ArrayList songs;

    public DeviceMusicContinuation(MethodChannel.Result result, ArrayList songs, Continuation completion) {
        // Arity 2 matches Function2: a coroutine scope plus the continuation.
        super(2, completion);
        this.result = result;
        this.songs = songs;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new DeviceMusicContinuation(result, songs, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        // create ignores its first argument, so the cast only checks that p1 is a CoroutineScope.
        DeviceMusicContinuation continuation = (DeviceMusicContinuation) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object p1) {
        // A resume value that carries a failure is rethrown here, so the list is sent only on a
        // normal resume.
        ResultKt.throwOnFailure(p1);
        result.success(songs);
        return Unit.INSTANCE;
    }
}
