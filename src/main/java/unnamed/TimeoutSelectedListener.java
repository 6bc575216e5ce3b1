package unnamed;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes the timeout picked in a reminder prompt's spinner (whole seconds in the values array) to
 * the prompt, in ms.
 */
public final class TimeoutSelectedListener implements AdapterView.OnItemSelectedListener {
    public final LockPromptActivity prompt;

    public TimeoutSelectedListener(LockPromptActivity prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String[] values = prompt.getResources().getStringArray(2130903047);
        if (position >= 0 && position < values.length) {
            prompt.onTimeSelected(Long.parseLong(values[position]) * 1000);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
