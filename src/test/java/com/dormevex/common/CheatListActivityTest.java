package com.dormevex.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CheatListActivityTest {
	@Test
	public void formatCodeUpperCasesSplitsOnSpacesAndDropsEmptyLines() {
		assertEquals("02000000:AB\nCD\nEF", new CheatListActivity().formatCode("02000000:ab cd\r\n\n ef\n"));
	}
}
