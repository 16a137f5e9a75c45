/*
 * A non-String field never equals the given String here, whereas Realm rejects equalTo on a field
 * of another type.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Realm's RealmQuery: equality conditions on fields, run by findAll. */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<String[]> conditions = new ArrayList<String[]>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.add(new String[]{fieldName, value});
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(this);
    }

    List<E> run() {
        List<E> found = new ArrayList<E>();
        for (RealmObject object : realm.objects) {
            if (clazz.isInstance(object) && matches(object)) {
                found.add(clazz.cast(object));
            }
        }
        return found;
    }

    private boolean matches(RealmObject object) {
        for (String[] condition : conditions) {
            Object value = Realm.field(object.getClass(), condition[0], object);
            if (value == null ? condition[1] != null : !value.equals(condition[1])) {
                return false;
            }
        }
        return true;
    }
}
