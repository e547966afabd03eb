// Stand-in for Realm's RealmList (io.realm): a plain list; a stored object's list is changed in place.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {}
