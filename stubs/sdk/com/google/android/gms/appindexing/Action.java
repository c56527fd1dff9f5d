// Stand-in for Google Play services App Indexing (not served): com.google.android.gms.appindexing.Action,
// made by Action.Builder: an action type and the thing it is done on.
package com.google.android.gms.appindexing;

public final class Action {
    public final String actionType;
    public final Thing object;

    Action(String actionType, Thing object) {
        this.actionType = actionType;
        this.object = object;
    }

    public static final class Builder {
        private final String actionType;
        private Thing object;

        public Builder(String actionType) {
            this.actionType = actionType;
        }

        public Builder setObject(Thing object) {
            this.object = object;
            return this;
        }

        public Action build() {
            return new Action(actionType, object);
        }
    }
}
