/*
 * Declares an activity that adds nothing to AppCompatActivity.
 */
package org.telegram.zapzap;

import android.support.v7.app.AppCompatActivity;

public class PushWoosh extends AppCompatActivity {
}
