/*
 * Checks that Wrappers turns a Source into an Observer that forwards load and write and reports
 * which wrapping made it. It also checks that UnknownFieldException builds its message from the
 * index.
 */
package app.core.contract;

import static org.junit.Assert.assertEquals;

import codec.Request;
import codec.Writer;
import schema.Result;
import types.Source;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ContractTest {
    @Test
    public void wrappedObserversLoadAndWriteThroughTheirSourceAndTellTheirWrapping() {
        List<Object> written = new ArrayList<>();
        Request request = new Request() { };
        Writer writer = new Writer() { };
        Source<String> source = new Source<String>() {
            @Override
            public String load(Request r) {
                // Answers loaded only for the very request object passed in, so forwarding
                // anything else would fail the assertion.
                return r == request ? "loaded" : "other";
            }

            @Override
            public void write(Writer w, String value) {
                written.add(w);
                written.add(value);
            }
        };

        Observer<String> primary = Wrappers.wrapPrimary(source);
        assertEquals("loaded", primary.load(request));
        primary.write(writer, "value");
        // The list records the writer and then the value, showing that write passed both through
        // unchanged and in that order.
        assertEquals(List.of(writer, "value"), written);
        assertEquals(Result.PRIMARY, primary.getSource());
        assertEquals(Result.SECONDARY, Wrappers.wrapSecondary(source).getSource());
    }

    @Test
    public void unknownFieldExceptionNamesTheIndex() {
        FieldException e = new UnknownFieldException(3);
        // The index 3 is placed into the message text.
        assertEquals("An unknown field for index 3", e.getMessage());
    }
}
