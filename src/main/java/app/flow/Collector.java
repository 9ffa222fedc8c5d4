/*
 * Defines a suspending sink for values. Subclasses implement emit for one value and emitAll for an
 * iterator. collectFrom takes the iterator of a Kotlin Sequence and hands it to emitAll with the
 * caller's continuation, then passes back either the suspension marker or Unit.
 */
package app.flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.sequences.Sequence;

import java.util.Iterator;

public abstract class Collector<T> {

    public abstract Object emit(T value, Continuation<? super Unit> continuation);

    public abstract Object emitAll(Iterator<? extends T> values, Continuation<? super Unit> continuation);

    public final Object collectFrom(Sequence<? extends T> source, Continuation<? super Unit> continuation) {
        Object result = emitAll(source.iterator(), continuation);
        // The suspension marker passes through unchanged; any other result from emitAll collapses
        // to Unit.INSTANCE.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
