/*
 * Sends read lyrics back to Dart as the method-channel success value from inside a coroutine. The
 * reply and the lyrics string are kept, and create copies both for a new completion. invoke runs
 * that copy once with Unit, and invokeSuspend checks the resume value and then replies.
 */
package app.audio;

import io.flutter.plugin.common.MethodChannel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class ReadLyricsSuccessContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MethodChannel.Result result;
    public final String lyrics;

    public ReadLyricsSuccessContinuation(MethodChannel.Result result, String lyrics, Continuation completion) {
        super(2, completion);
        this.result = result;
        this.lyrics = lyrics;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ReadLyricsSuccessContinuation(result, lyrics, completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        ReadLyricsSuccessContinuation continuation = (ReadLyricsSuccessContinuation) create((CoroutineScope) p1, (Continuation) p2);
        Unit unit = Unit.INSTANCE;
        continuation.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object p1) {
        // A failed resume value is rethrown here, and the lyrics are not sent.
        ResultKt.throwOnFailure(p1);
        // The string is passed on unchanged, so a null lyrics value reaches Dart as null.
        result.success(lyrics);
        return Unit.INSTANCE;
    }
}
