// Stand-in for Play services' fitness Session: a named workout over a time span. Nothing here
// reads a session's values back, so the builder takes them and keeps none.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class Session {

    public static final class Builder {

        public Builder setName(String name) {
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setIdentifier(String identifier) {
            return this;
        }

        public Builder setActivity(String activity) {
            return this;
        }

        public Builder setStartTime(long time, TimeUnit unit) {
            return this;
        }

        public Builder setEndTime(long time, TimeUnit unit) {
            return this;
        }

        public Session build() {
            return new Session();
        }
    }

    private Session() {
    }
}
