// Stand-in for Realm's RealmObject (io.realm): base of stored model classes.
package io.realm;

public abstract class RealmObject {
    public void deleteFromRealm() { Realm.getDefaultInstance().objects.removeIf(o -> o == this); }
}
