// Stand-in for Realm's RealmResults (io.realm): a read-only live view of a query.
package io.realm;

import java.util.AbstractList;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) { this.query = query; }

    @Override public E get(int i) { return query.list().get(i); }

    @Override public int size() { return query.list().size(); }
}
