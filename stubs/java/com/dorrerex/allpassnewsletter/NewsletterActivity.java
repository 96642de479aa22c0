package com.dorrerex.allpassnewsletter;

import android.app.Activity;

/**
 * Stand-in for the maker's newsletter sign-up library screen (an outside service): a plain, empty
 * activity.
 */
public class NewsletterActivity extends Activity {
}
