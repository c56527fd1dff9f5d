// Stand-in for Google Play services App Indexing (not served): com.google.android.gms.appindexing.b
// is its shrunk Action.Builder: b(actionType), a(thing) = setObject, a() = build().
package com.google.android.gms.appindexing;

public final class b {
    private final String actionType;
    private f object;

    public b(String actionType) {
        this.actionType = actionType;
    }

    public b a(f object) {
        this.object = object;
        return this;
    }

    public a a() {
        return new a(actionType, object);
    }
}
