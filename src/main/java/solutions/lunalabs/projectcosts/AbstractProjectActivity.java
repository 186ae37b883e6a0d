package solutions.lunalabs.projectcosts;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the overview, project and payments screens.
 */
public abstract class AbstractProjectActivity extends AppCompatActivity {
}
