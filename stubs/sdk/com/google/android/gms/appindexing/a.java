// Stand-in for Google Play services App Indexing (not served): com.google.android.gms.appindexing.a
// is its shrunk Action, made by b (Action.Builder): an action type and the thing it is done on.
package com.google.android.gms.appindexing;

public final class a {
    public final String actionType;
    public final f object;

    a(String actionType, f object) {
        this.actionType = actionType;
        this.object = object;
    }
}
