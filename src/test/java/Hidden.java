import java.lang.reflect.Field;

// Reads a private static field, such as the hidden string tables, so that tests need no copy of them.
class Hidden {

    static Object field(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String constant(int index) {
        return ((String[]) field(ResourceLoader.class, "constants"))[index];
    }
}
