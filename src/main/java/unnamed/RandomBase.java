package unnamed;

import java.util.Random;

public abstract class RandomBase
    extends kotlin.random.Random {

  public abstract Random random();

  // Upper `bits` bits of a random int; the mask yields 0 when bits is 0.
  @Override
  public int nextBits(final int bits) {
    // Negative bits also give 0; above 32, the shift count wraps modulo 32.
    return -bits >> 31 & random().nextInt() >>> 32 - bits;
  }

  @Override
  public int nextInt() {
    return random().nextInt();
  }
}
