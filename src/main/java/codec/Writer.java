package codec;

/** What a value is written to. */
public interface Writer {
}
