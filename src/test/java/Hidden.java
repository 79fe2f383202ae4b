/*
 * Gives tests reflective read access to private fields. constant takes one element of
 * ResourceLoader's static constants array, and any failed lookup becomes an AssertionError that
 * fails the test.
 */
import java.lang.reflect.Field;

// Reads a private field (static when instance is null), such as the hidden string tables, so that tests need no copy of them.
class Hidden {

    static Object field(Class<?> owner, Object instance, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            // Without setAccessible, reading a private field throws IllegalAccessException.
            field.setAccessible(true);
            return field.get(instance);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String constant(int index) {
        return ((String[]) field(ResourceLoader.class, null, "constants"))[index];
    }
}
