package com.joniy.c.zhym;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void mainMenuTabArrowMovesTheTab() {
		Host host = new Host();
		assertEquals(0, (int) Host.get(host.activity.menu, "tabIndex"));
		host.tap(370, 660);
		assertEquals(3, (int) Host.get(host.activity.menu, "tabIndex"));
	}
}
