/*
 * Checks that UtilsDate turns ISO-8601 timestamps into SQL text in UTC with milliseconds, and
 * returns null for text it cannot parse.
 */
package com.dallavio.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class UtilsDateTest {

	@Test
	void convertitEnSqlGmt() {
		assertEquals("2024-01-15 10:20:30.123", UtilsDate.GMTtoSQL("2024-01-15T10:20:30.123456Z"));
		assertEquals("2024-01-15 10:20:30.000", UtilsDate.GMTtoSQL("2024-01-15T10:20:30Z"));
		// The +02:00 offset is subtracted, so 10:20 becomes 08:20, and .5 is padded to .500.
		assertEquals("2024-01-15 08:20:30.500", UtilsDate.GMTtoSQL("2024-01-15T10:20:30.5+02:00"));
	}

	@Test
	void formatInconnuOuFormatDonne() {
		assertNull(UtilsDate.GMTtoSQL("15 janvier 2024"));
		assertEquals("2024-01-15 10:20:00.000", UtilsDate.DatetoSQL("15/01/2024 10:20", new String[] {"dd/MM/yyyy HH:mm"}));
	}
}
