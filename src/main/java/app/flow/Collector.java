package app.flow;

import core.VoidResult;
import resume.ResumeCallback;
import suspension.Suspension;

import java.util.Iterator;

public abstract class Collector<T> {

    public abstract Object emit(T value, ResumeCallback<? super VoidResult> continuation);

    public abstract Object emitAll(Iterator<? extends T> values, ResumeCallback<? super VoidResult> continuation);

    public final Object collectFrom(FlowSource<? extends T> source, ResumeCallback<? super VoidResult> continuation) {
        Object result = emitAll(source.iterator(), continuation);
        // The suspension marker passes through unchanged; any other result from emitAll collapses
        // to VoidResult.INSTANCE.
        return result == Suspension.marker() ? result : VoidResult.INSTANCE;
    }
}
