/*
 * Checks that getClosestMatchingLocaleForUserInterfaceDisplay falls back from en_GB to plain
 * English and gives null for fr_FR.
 */
package com.ibm.ccd.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class LocaleUtilsTest {

    @Test
    void closestLocaleWithABundle() {
        assertEquals(Locale.ENGLISH, LocaleUtils.getClosestMatchingLocaleForUserInterfaceDisplay("en", "GB", ""));
        assertNull(LocaleUtils.getClosestMatchingLocaleForUserInterfaceDisplay("fr", "FR", ""));
    }
}
