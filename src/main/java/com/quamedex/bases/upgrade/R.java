package com.quamedex.bases.upgrade;

public final class R {
    private R() {

    }

    public static final class string {
        private string() {

        }

        public static final int app_name = 0x7f0d007b;
    }

    public static final class xml {
        private xml() {

        }

        public static final int provider_paths = 0x7f100000;
    }
}
