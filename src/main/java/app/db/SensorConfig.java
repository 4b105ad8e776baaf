/*
 * Holds one sensor's graph color and visibility; new instances start visible with color 0.
 */
package app.db;

public final class SensorConfig {
	public String sensor;
	public int color;
	public boolean visible;
	
	public SensorConfig() {
		this.sensor = null;
		this.color = 0;
		this.visible = true;
	}
}
