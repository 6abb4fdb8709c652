/*
 * Declares start, stop and pause callbacks plus an integer state getter and setter.
 */
package unnamed;

public interface LifecycleListener {
	void onStart();
	void onStop();
	void onPause();
	int getState();
	void setState(int newState);
}
