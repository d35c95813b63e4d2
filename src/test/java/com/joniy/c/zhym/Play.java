package com.joniy.c.zhym;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the game under Robolectric and plays the steps of -Dtaps, each one of
 * "x,y" (a tap), "x,y>x2,y2" (a drag) or "wait:ms", on the 480 x 800 layout. After the start and
 * after each step it writes the screen to target/play-NN.png and prints the name. The plain test
 * run leaves this class out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

	@Test
	public void play() throws Exception {
		Host host = new Host();
		int shot = 0;
		shoot(host, shot++);
		for (String step : System.getProperty("taps", "").trim().split("\\s+")) {
			if (step.isEmpty()) {
				continue;
			}
			if (step.startsWith("wait:")) {
				host.idle(Long.parseLong(step.substring(5)));
			} else {
				String[] points = step.split(">");
				String[] from = points[0].split(",");
				String[] to = points[points.length - 1].split(",");
				int x0 = Integer.parseInt(from[0]);
				int y0 = Integer.parseInt(from[1]);
				if (points.length > 1) {
					host.drag(x0, y0, Integer.parseInt(to[0]), Integer.parseInt(to[1]));
				} else {
					host.tap(x0, y0);
				}
			}
			shoot(host, shot++);
		}
	}

	private static void shoot(Host host, int shot) throws Exception {
		String name = String.format("target/play-%02d.png", shot);
		host.saveScreen(name);
		System.out.println(name);
	}
}
