package type.token;

import e.b.d.w.b;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {

    final Type type;
    final Class<? super T> rawType;
    final int typeHash;

    protected TypeToken() {
        // Reads the type argument from the generic superclass, so this only works from a subclass
        // that fixes it, such as new TypeToken<List<String>>() {}.
        this.type = resolveSuperTypeArgument(getClass());
        this.rawType = (Class<? super T>) b.k(type);
        // The type is final, so its hash is computed once and reused by hashCode.
        this.typeHash = this.type.hashCode();
    }

    TypeToken(Type type) {
        e.b.d.w.a.b(type);
        this.type = b.b(type);
        this.rawType = (Class<? super T>) b.k(this.type);
        this.typeHash = this.type.hashCode();
    }

    public static <T> TypeToken<T> of(Class<T> type) {
        return new TypeToken<T>(type);
    }

    public static TypeToken<?> ofType(Type type) {
        return new TypeToken<>(type);
    }

    static Type resolveSuperTypeArgument(Class<?> cls) {
        Type superClass = cls.getGenericSuperclass();
        // A subclass written without a type argument has a plain Class as its superclass and is
        // rejected here.
        if (superClass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        // get first type argument
        ParameterizedType parameterized = (ParameterizedType) superClass;
        return b.b(parameterized.getActualTypeArguments()[0]);
    }

    public final Class<? super T> getRawType() {
        return rawType;
    }

    public final Type getType() {
        return type;
    }

    @Override
    public final boolean equals(Object o) {
        // Equality depends only on the stored type; rawType is not compared.
        return o instanceof TypeToken && b.f(this.type, ((TypeToken<?>) o).type);
    }

    @Override
    public final int hashCode() {
        return this.typeHash;
    }

    @Override
    public final String toString() {
        return b.u(type);
    }
}
