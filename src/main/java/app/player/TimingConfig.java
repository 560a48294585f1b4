/*
 * Holds fixed arrays of long timings and one duration value. The two methods build a new array on
 * each call, so callers may change what they get back; the static field arrays are a single shared
 * instance for all callers.
 */
package app.player;

public abstract class TimingConfig {

	public static long[] risingPattern = {
		0,
		100,
		200,
		300,
		400
	};

	public static long[] doublePulsePattern = {
		150,
		100,
		100,
		100,
		50
	};

	public static long[] buzzPattern() {
		return (new long[] {
			15,
			10,
		});
	}

	public static long[] rhythmPattern() {
		return (new long[] {
			0,
			200,
			200,
			200,
			200,
			200,
			500,
			500,
			200,
			500,
			200,
			500,
			500,
			200,
			200,
			200,
			200,
			200,
			1000,
		});
	}

	public static int longVibrationMs = 7000;
}
