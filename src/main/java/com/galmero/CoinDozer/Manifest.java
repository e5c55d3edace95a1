package com.galmero.CoinDozer;

public final class Manifest {
    public static final class permission {
        /**
         * Full permission name, prefixed with the app package com.galmero.CoinDozer.
         */
        public static final String C2D_MESSAGE = "com.galmero.CoinDozer.permission.C2D_MESSAGE";
    }
}
