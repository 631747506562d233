/*
 * Captures a generic Java type at runtime, either from the type argument of an anonymous subclass
 * or from a Type passed in. In both cases the type is canonicalized with Gson's internal helpers.
 * The raw class and the hash are computed once at construction, and equality compares type
 * structure.
 */
package type.token;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {

    final Type type;
    final Class<? super T> rawType;
    final int typeHash;

    /**
     * Used as new TypeToken<List<String>>() {}. getClass() is the anonymous subclass, whose
     * generic superclass carries List<String>.
     */
    protected TypeToken() {
        this.type = resolveSuperTypeArgument(getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(type);
        this.typeHash = this.type.hashCode();
    }

    /**
     * Canonicalizing lets equal types built from different Type implementations compare and hash
     * alike.
     */
    TypeToken(Type type) {
        $Gson$Preconditions.checkNotNull(type);
        this.type = $Gson$Types.canonicalize(type);
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        this.typeHash = this.type.hashCode();
    }

    public static <T> TypeToken<T> of(Class<T> type) {
        return new TypeToken<T>(type);
    }

    public static TypeToken<?> ofType(Type type) {
        return new TypeToken<>(type);
    }

    /**
     * A raw subclass such as new TypeToken() {} has a plain Class as its superclass, so no type
     * argument can be recovered and the method throws.
     */
    static Type resolveSuperTypeArgument(Class<?> cls) {
        Type superClass = cls.getGenericSuperclass();
        if (superClass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        // get first type argument
        ParameterizedType parameterized = (ParameterizedType) superClass;
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public final Class<? super T> getRawType() {
        return rawType;
    }

    public final Type getType() {
        return type;
    }

    @Override
    public final boolean equals(Object o) {
        // Compares canonical types, so TypeToken.of(String.class) equals an anonymous
        // TypeToken<String>.
        return o instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken<?>) o).type);
    }

    @Override
    public final int hashCode() {
        // Returns the hash cached from the canonical type rather than recomputing it.
        return this.typeHash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(type);
    }
}
