// Stand-in for Realm (io.realm): one in-memory store per process. copyToRealm stores the given object itself.
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

public class Realm {
    private static final Realm INSTANCE = new Realm();
    final List<RealmObject> objects = new ArrayList<>();

    /**
     * Works without any setup here, whereas Realm's getDefaultInstance throws until Realm.init has
     * been called.
     */
    public static Realm getDefaultInstance() { return INSTANCE; }

    public void refresh() {}

    /**
     * Empty here, so changes take effect at once and writes made outside a transaction are not
     * rejected, unlike Realm, which throws for them.
     */
    public void beginTransaction() {}

    public void commitTransaction() {}

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) { return new RealmQuery<>(type); }

    public <E extends RealmObject> E copyToRealm(E o) { return store(o, false); }

    /** Replaces, at the same place, a stored object of the class with the same primary key. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E o) { return store(o, true); }

    private <E extends RealmObject> E store(E o, boolean update) {
        Field key = null;
        for (Field f : fields(o.getClass())) {
            if (f.isAnnotationPresent(PrimaryKey.class)) key = f;
            if (f.getType() == RealmList.class && get(f, o) == null) set(f, o, new RealmList<>());
        }
        for (ListIterator<RealmObject> it = objects.listIterator(); key != null && it.hasNext(); ) {
            RealmObject s = it.next();
            if (s.getClass() == o.getClass() && Objects.equals(get(key, s), get(key, o))) {
                if (!update) throw new RealmPrimaryKeyConstraintException("Primary key exists: " + get(key, o));
                it.set(o);
                return o;
            }
        }
        objects.add(o);
        return o;
    }

    /** A detached deep copy: new model objects, lists and nested objects copied. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E o) {
        try {
            E c = (E) o.getClass().getDeclaredConstructor().newInstance();
            for (Field f : fields(o.getClass())) set(f, c, copy(get(f, o)));
            return c;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private Object copy(Object v) {
        if (v instanceof RealmObject) return copyFromRealm((RealmObject) v);
        if (!(v instanceof RealmList)) return v;
        RealmList<Object> l = new RealmList<>();
        for (Object x : (RealmList<?>) v) l.add(copy(x));
        return l;
    }

    static List<Field> fields(Class<?> c) {
        List<Field> out = new ArrayList<>();
        for (; c != RealmObject.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    out.add(f);
                }
        return out;
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Field f, Object o, Object v) {
        try {
            f.set(o, v);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
