/*
 * Checks the Validation rules at their boundaries: each valid case sits exactly on a limit, and
 * the matching invalid case is one character past it.
 */
package com.cyverel.sdk.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input rules that the login, register and email screens rest on. */
public class ValidationTest {

	@Test
	public void namesAreFourToTwentyLettersDigitsOrUnderscoresAndGuestNamesAreKeptForGuests() {
		// Four characters, the shortest allowed name.
		assertTrue(Validation.isUsernameValid("ab_1"));
		assertTrue(Validation.isUsernameValid("A123456789_123456789"));
		// Three and twenty-one characters: one short of and one over the limits.
		assertFalse(Validation.isUsernameValid("ab1"));
		assertFalse(Validation.isUsernameValid("A123456789_1234567890"));
		assertFalse(Validation.isUsernameValid("ab c1"));
		assertFalse(Validation.isUsernameValid("ab@c1"));
		// A name counts as a guest only when guest leads it, and isUsernameValid rejects such a
		// name.
		assertTrue(Validation.isGuest("guest1a2b3c4d"));
		assertFalse(Validation.isGuest("myguest1"));
		assertFalse(Validation.isUsernameValid("guest1a2b3c4d"));
	}

	@Test
	public void passwordsAreSixToTwentyCharacters() {
		// Spaces count as characters here, unlike in names; six is the shortest length and twenty
		// the longest.
		assertTrue(Validation.isPasswordValid("abc 12"));
		assertTrue(Validation.isPasswordValid("abcdefghij0123456789"));
		assertFalse(Validation.isPasswordValid("abc12"));
		assertFalse(Validation.isPasswordValid("abcdefghij01234567890"));
	}

	@Test
	public void emailsHaveANameAnAtAndADottedDomain() {
		assertTrue(Validation.isEmail("first.last+game@mail.example.com"));
		// Fails with no @, with no dot in the domain, and with a one-letter last part.
		assertFalse(Validation.isEmail("first.last.example.com"));
		assertFalse(Validation.isEmail("first@example"));
		assertFalse(Validation.isEmail("first@example.c"));
		assertFalse(Validation.isEmail("fir st@example.com"));
	}
}
