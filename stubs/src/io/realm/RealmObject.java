/*
 * removeFromRealm silently skips an object that was never stored.
 */
package io.realm;

/** Stand-in for Realm's RealmObject: an object that knows the store holding it. */
public abstract class RealmObject {

    transient Realm realm;

    public void removeFromRealm() {
        if (realm != null) {
            realm.remove(this);
        }
    }
}
