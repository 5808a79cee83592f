/*
 * ScoredLabel pairs an int score with a String label in public fields that callers may change.
 */
package com.melnodex.child.story.event;

public class LabelEvent {

  public static class ScoredLabel {
    public ScoredLabel(int level, String tag) {

      this.score = level;
      this.label = tag;
    }

    public int score;
    public String label;
  }
}
