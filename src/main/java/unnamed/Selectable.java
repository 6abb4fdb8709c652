/*
 * Contract for objects that can be reset, shown, hidden and given an integer state.
 */
package unnamed;

public interface Selectable {

  void reset();

  void hide();

  void show();

  int getState();

  void setState(int state);
}
