/*
 * Counter holds a mutable int count; IncrementEvent and DecrementEvent only add a distinct type on
 * top of it, while ResetEvent carries nothing. The count is stored as given, with no sign or range
 * check.
 */
package com.melnodex.child.story.event;

public class CounterEvent {

  public static class Counter {
    private int count;

    public Counter(int count) {
      this.count = count;
    }

    public int getCount() {
      return count;
    }

    public void setCount(int count) {
      this.count = count;
    }
  }

  public static class ResetEvent {
  }

  public static class IncrementEvent extends Counter {

    public IncrementEvent(int count) {
      super(count);
    }
  }


  public static class DecrementEvent extends Counter {

    public DecrementEvent(int count) {
      super(count);
    }
  }
}
