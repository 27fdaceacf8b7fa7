package e.a.a;

import android.content.Intent;

/**
 * Stand-in for a minified type of an outside library that could not be identified: BaseActivity
 * holds a field of it that nothing assigns, and calls these two members on it.
 */
public interface a {
    void a(int requestCode, int resultCode, Intent data);

    void b(int requestCode, String[] permissions, int[] grantResults);
}
