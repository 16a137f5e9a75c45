/*
 * Data lives only in memory, one store per application context, and is lost with the process,
 * unlike Realm's on-disk files.
 */
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import io.realm.annotations.PrimaryKey;

/**
 * Stand-in for the Realm database: an in-memory store per application. Writes go through
 * transactions; copyToRealmOrUpdate matches on the @PrimaryKey field and updates the stored object
 * in place.
 */
public class Realm {

    private static final Map<Context, Realm> instances = new WeakHashMap<Context, Realm>();

    final List<RealmObject> objects = new ArrayList<RealmObject>();
    private boolean inTransaction;

    public static synchronized Realm getInstance(Context context) {
        Context application = context.getApplicationContext();
        Realm realm = instances.get(application);
        if (realm == null) {
            realm = new Realm();
            instances.put(application, realm);
        }
        return realm;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(this, clazz);
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        // Commit only clears the flag; nothing is written, and no rollback exists.
        inTransaction = false;
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkTransaction();
        Field key = primaryKey(object.getClass());
        for (RealmObject stored : objects) {
            if (stored.getClass() == object.getClass() && key != null
                    && String.valueOf(field(key, object)).equals(String.valueOf(field(key, stored)))) {
                for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        f.setAccessible(true);
                        try {
                            f.set(stored, f.get(object));
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
                @SuppressWarnings("unchecked")
                E updated = (E) stored;
                return updated;
            }
        }
        return copyToRealm(object);
    }

    /**
     * The passed object itself is stored, and duplicate primary keys are accepted, whereas Realm
     * returns a managed copy and rejects a duplicate key.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        checkTransaction();
        object.realm = this;
        objects.add(object);
        return object;
    }

    void remove(RealmObject object) {
        checkTransaction();
        objects.remove(object);
        object.realm = null;
    }

    private void checkTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : clazz.getDeclaredFields()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    static Object field(Class<?> clazz, String name, Object object) {
        try {
            return field(clazz.getDeclaredField(name), object);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Field '" + name + "' does not exist.", e);
        }
    }

    private static Object field(Field f, Object object) {
        f.setAccessible(true);
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
