// Stand-in for a Firebase realtime database location (see FirebaseDatabase).
package com.google.firebase.database;

public class DatabaseReference {
    private static int pushCount;
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path.isEmpty() ? name : path + "/" + name);
    }

    /**
     * Keys here are "-k1", "-k2" and so on from one counter, not Firebase's time-based unique
     * keys.
     */
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            return child("-k" + (++pushCount));
        }
    }

    public void setValue(Object value) {
        synchronized (database.values) {
            database.values.put(path, value);
        }
    }
}
