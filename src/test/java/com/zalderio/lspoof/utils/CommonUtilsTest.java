/*
 * Checks CommonUtils.isEmail: an address with a local part, an @ and a dotted domain passes, while
 * a missing @, an undotted domain, blanks or null fail.
 */
package com.zalderio.lspoof.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommonUtilsTest {

	@Test
	public void isEmailAcceptsAddressesOnly() {
		assertTrue(CommonUtils.isEmail("someone@example.com"));
		assertFalse(CommonUtils.isEmail("someone.example.com"));
		assertFalse(CommonUtils.isEmail("someone@example"));
		assertFalse(CommonUtils.isEmail("   "));
		assertFalse(CommonUtils.isEmail(null));
	}
}
