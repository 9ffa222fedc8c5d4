/*
 * Runs FlowBuilders.asFlow and flowOf as Kotlin sequences and checks the values they yield. It
 * then checks Collector.collectFrom: the collector below records every value it is handed.
 * collectFrom turns any answer from emitAll other than the suspension marker into Unit, and passes
 * the marker through unchanged.
 */
package app.flow;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import org.junit.Test;

public class FlowTest {

    @Test
    public void flowsYieldTheirValuesAndTheCollectorTakesThemAll() {
        List<Integer> values = List.of(1, 2, 3);
        Sequence<Integer> asFlow = FlowBuilders.asFlow(values::iterator);
        assertEquals(values, SequencesKt.toList(asFlow));
        // A sequence built over one shared iterator would be empty here, because the first toList
        // has used that iterator up.
        assertEquals("each collection asks the block anew", values, SequencesKt.toList(asFlow));

        // Seeded with 1, each next value is the previous one plus 1 while it is below 3. At 3 the
        // function returns null, which ends the sequence, giving 1, 2, 3.
        Sequence<Integer> counted = FlowBuilders.flowOf(1, x -> (Integer) x < 3 ? (Integer) x + 1 : null);
        assertEquals(values, SequencesKt.toList(counted));

        List<Object> got = new ArrayList<>();
        // Kept in an array so the anonymous collector sees the value when it is reassigned further
        // down.
        Object[] answer = {"anything"};
        Collector<Integer> collector = new Collector<Integer>() {
            @Override
            public Object emit(Integer value, Continuation<? super Unit> continuation) {
                got.add(value);
                return Unit.INSTANCE;
            }

            @Override
            public Object emitAll(Iterator<? extends Integer> it, Continuation<? super Unit> continuation) {
                it.forEachRemaining(got::add);
                return answer[0];
            }
        };
        // emitAll answers "anything" here, yet collectFrom returns Unit.
        assertSame(Unit.INSTANCE, collector.collectFrom(counted, null));
        assertEquals(values, got);

        answer[0] = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // The suspension marker, unlike any other answer, comes back unchanged.
        assertSame(answer[0], collector.collectFrom(asFlow, null));
    }
}
