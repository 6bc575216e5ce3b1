// Stand-in for Play Core's MissingSplitsManager (Play Core is not served).
package com.google.android.play.core.missingsplits;

public interface MissingSplitsManager {
    boolean isMissingRequiredSplits();
}
