/*
 * Holds three named atd constants and two bqc values built from LOCKED and UNLOCKED; create turns
 * a lock flag into an aes.
 */
package unnamed;

public final class LockStates {

  public static final atd UNLOCK_FAIL = new atd("UNLOCK_FAIL");
  public static final atd LOCKED = new atd("LOCKED");
  public static final atd UNLOCKED = new atd("UNLOCKED");

  public static final bqc lockedState = new bqc(LockStates.LOCKED);
  public static final bqc unlockedState = new bqc(LockStates.UNLOCKED);

  /**
   * For example, warningCount 3 gives an unlocked state even when isLocked is true, while 2 keeps
   * isLocked as passed.
   */
  public static hnp create(boolean isLocked, int warningCount) {
    // the low bit forces the unlocked state
    if ((warningCount & 1) != 0) {
      isLocked = false;
    }
    final hnp state = new aes(isLocked);
    return state;
  }

}
