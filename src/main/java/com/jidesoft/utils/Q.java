package com.jidesoft.utils;

/**
 * Answers the product checks of the licence-checked components.
 */
public final class Q {

    private Q() {
    }

    /**
     * Answers whether the product with the given code is licensed. Nothing in this project grants a
     * licence or holds a key, so the answer is always no.
     *
     * @param productCode the product code.
     * @return false.
     */
    public static boolean zz(int productCode) {
        return false;
    }
}
