/*
 * Ordered steps with indexes 0 to 10, each plain or flipped, with index 10 present in both forms.
 * next moves a plain step forward through VALUES and previous moves a flipped step back. Each
 * method returns the other kind of step unchanged.
 */
package app.modes;

public class SequenceStep {
  public static final SequenceStep STEP_0 = new SequenceStep(0, false);
  public static final SequenceStep STEP_1_FLIPPED = new SequenceStep(1, true);
  public static final SequenceStep STEP_2 = new SequenceStep(2, false);
  public static final SequenceStep STEP_3_FLIPPED = new SequenceStep(3, true);
  public static final SequenceStep STEP_4 = new SequenceStep(4, false);
  public static final SequenceStep STEP_5_FLIPPED = new SequenceStep(5, true);
  public static final SequenceStep STEP_6 = new SequenceStep(6, false);
  public static final SequenceStep STEP_7_FLIPPED = new SequenceStep(7, true);
  public static final SequenceStep STEP_8 = new SequenceStep(8, false);
  public static final SequenceStep STEP_9_FLIPPED = new SequenceStep(9, true);
  public static final SequenceStep STEP_10 = new SequenceStep(10, false);
  /**
   * This step shares index 10 with STEP_10, so it sits at position 11 of VALUES; positions equal
   * indexes only up to 10.
   */
  public static final SequenceStep STEP_10_FLIPPED = new SequenceStep(10, true);

  public static final SequenceStep[] VALUES = {
      STEP_0, STEP_1_FLIPPED, STEP_2, STEP_3_FLIPPED,
      STEP_4, STEP_5_FLIPPED, STEP_6, STEP_7_FLIPPED,
      STEP_8, STEP_9_FLIPPED, STEP_10, STEP_10_FLIPPED,
  };

  public final int index;
  public final boolean flipped;

  public SequenceStep(int index, boolean flipped) {
    this.index = index;
    this.flipped = flipped;
  }

  public boolean precedes(SequenceStep other) {
    // A lower index always precedes. At an equal index, only a plain step or STEP_9_FLIPPED
    // precedes: STEP_10 precedes STEP_10_FLIPPED, but not the reverse.
    return (index < other.index ||
        ((!flipped || STEP_9_FLIPPED == this) && (index == other.index)));
  }

  public SequenceStep next() {
    if (flipped) {
      return this;
    }

    // STEP_2 yields VALUES[3], which is STEP_3_FLIPPED; STEP_10 yields VALUES[11], which is
    // STEP_10_FLIPPED.
    return VALUES[index + 1];
  }

  public SequenceStep previous() {
    if (!flipped) {
      return this;
    }

    SequenceStep prev = VALUES[index - 1];

    // Only STEP_10_FLIPPED lands on a flipped entry (STEP_9_FLIPPED at position 9), so it returns
    // STEP_0 instead.
    if (prev.flipped) { // fall back to the first step
      prev = STEP_0;
    }
    return prev;
  }
}
