/*
 * Every get or size call rescans the whole store.
 */
package io.realm;

import java.util.AbstractList;

/** Stand-in for Realm's RealmResults: live, each read runs the query again on the store. */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int location) {
        return query.run().get(location);
    }

    @Override
    public int size() {
        return query.run().size();
    }
}
