/*
 * Node of a doubly linked work list that holds a pixel position x, y and the index k of the cell
 * claiming it; Sample links, walks and unlinks these nodes while flooding cells.
 */
package orientation;

public class Queuer {
  private Queuer prev;
  private Queuer next;
  private int    x;
  private int    y;
  private int    k;

  public Queuer(int x, int y, int k) {
    this.x = x;
    this.y = y;
    this.k = k;
  }

  public Queuer prev() {
    return this.prev;
  }

  public void prev(Queuer q) {
    this.prev = q;
  }

  public Queuer next() {
    return this.next;
  }

  public void next(Queuer q) {
    this.next = q;
  }

  public int x() {
    return this.x;
  }

  public int y() {
    return this.y;
  }

  public int k() {
    return this.k;
  }
}
