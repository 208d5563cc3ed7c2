package com.quamedex.bases.base;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131558523;

        private string() {
        }
    }

    public static final class xml {
        public static final int provider_paths = 2131755008;

        private xml() {
        }
    }
}
