package codec;

/** What a value is loaded from. */
public interface Request {
}
