package com.EvriTia.BdBuzz;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The barcode search retries with the other ISBN form when nothing comes back. */
public class AppUtilsTest {

	@Test
	public void isbnFormsConvertBothWays() {
		assertEquals("9780306406157", AppUtils.toIsbn13("0306406152"));
		assertEquals("0306406152", AppUtils.toIsbn10("9780306406157"));
	}

	@Test
	public void isbn13RefusesWrongLengthAndLetters() {
		assertEquals("ERROR", AppUtils.toIsbn13("030640615"));
		assertEquals("ERROR", AppUtils.toIsbn13("03064O6152"));
	}
}
