/*
 * Holds one custom permission name, C2D_MESSAGE, as a string constant for code to reference.
 */
package com.quarovia.narracaobrasileira;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.quarovia.narracaobrasileira.permission.C2D_MESSAGE";
    }
}
