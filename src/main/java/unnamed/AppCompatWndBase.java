package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The AppCompat activity that the app's windows build on.
 */
public abstract class AppCompatWndBase extends AppCompatActivity {
}
