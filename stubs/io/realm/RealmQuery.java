// Stand-in for Realm's RealmQuery (io.realm): equality filters on fields, read by reflection.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> type;
    private final List<Object[]> conds = new ArrayList<>();

    RealmQuery(Class<E> type) { this.type = type; }

    public RealmQuery<E> equalTo(String field, String value) {
        conds.add(new Object[] {field, value});
        return this;
    }

    /** Live: each read runs the query on the store as it is then. */
    public RealmResults<E> findAll() { return new RealmResults<>(this); }

    public E findFirst() {
        List<E> l = list();
        return l.isEmpty() ? null : l.get(0);
    }

    List<E> list() {
        List<E> out = new ArrayList<>();
        for (RealmObject o : Realm.getDefaultInstance().objects)
            if (o.getClass() == type && matches(o)) out.add(type.cast(o));
        return out;
    }

    private boolean matches(RealmObject o) {
        for (Object[] c : conds) {
            boolean ok = false;
            for (Field f : Realm.fields(type))
                if (f.getName().equals(c[0])) ok = Objects.equals(Realm.get(f, o), c[1]);
            if (!ok) return false;
        }
        return true;
    }
}
