/*
 * Checks Identity.checkIDCard on 18-character ID numbers: the check character (x in either case),
 * the length, the characters and the birth date must all agree.
 */
package com.mitezo.entity;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The resident ID number check used by the contact form.
 */
public class IdentityTest {

    @Test
    public void acceptsAWellFormedNumber() {
        assertTrue(Identity.checkIDCard("11010519491231002X"));
        assertTrue(Identity.checkIDCard("11010519491231002x"));
        assertTrue(Identity.checkIDCard("440524188001010014"));
    }

    @Test
    public void refusesAWrongCheckCharacterLengthOrDate() {
        assertFalse(Identity.checkIDCard("110105194912310021"));
        assertFalse(Identity.checkIDCard("11010519491231002"));
        assertFalse(Identity.checkIDCard("11010519491231002X1"));
        // The date digits read 19490231, a day that doesn't exist.
        assertFalse(Identity.checkIDCard("110105194902310026"));
        assertFalse(Identity.checkIDCard("1101051949123100AX"));
    }
}
