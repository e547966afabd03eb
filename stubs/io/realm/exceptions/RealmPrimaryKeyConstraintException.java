// Stand-in for Realm's RealmPrimaryKeyConstraintException (io.realm.exceptions): primary key already stored.
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String message) { super(message); }
}
