package androidx.compose.foundation.layout;

/** Takes a value whose only use is to have been computed. */
public final class ValueConsumer {
    private ValueConsumer() {
    }

    public static void consume(Object value) {
    }
}
