/*
 * Works for any type with a public String constructor, such as JsonData; a missing constructor or
 * one that throws comes out as IllegalArgumentException with the cause kept.
 */
package json;

/** Decodes JSON text into a type that is built from the text (a constructor taking a String). */
public final class JsonDecoder {
    public <T> T decode(Class<T> type, String text) {
        try {
            return type.getConstructor(String.class).newInstance(text);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot decode " + type.getName(), e);
        }
    }
}
