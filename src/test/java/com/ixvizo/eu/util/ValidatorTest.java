/*
 * Feeds Validator.isEmail one address it accepts and four it rejects, null among them.
 */
package com.ixvizo.eu.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The e-mail check behind login and manager creation. */
public class ValidatorTest {

    @Test
    public void emailFormat() {
        assertTrue(Validator.isEmail("installer.one@example.co.uk"));
        assertFalse(Validator.isEmail("installer@example"));
        assertFalse(Validator.isEmail("no at sign.com"));
        // An otherwise well-formed address fails when it starts with a space.
        assertFalse(Validator.isEmail(" installer@example.com"));
        assertFalse(Validator.isEmail(null));
    }
}
