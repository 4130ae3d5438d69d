/**
 * Sine and cosine of 0..90 degrees in 8.8 fixed point (256 = 1.0);
 * GameManager.initTrigTables builds the full circle from them.
 */
public class TrigTables {

	static short[] sinValues = new short[91];
	static short[] cosValues = new short[91];

	static {
		for (int d = 0; d <= 90; d++) {
			sinValues[d] = (short) Math.floor(256 * Math.sin(Math.toRadians(d)) + 0.5);
			cosValues[d] = (short) Math.floor(256 * Math.cos(Math.toRadians(d)) + 0.5);
		}
	}
}
