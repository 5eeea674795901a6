package com.mirevik.jumypanel;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common superclass of the app's screens; the adapters take one as their context.
 */
public class BaseActivity extends AppCompatActivity {
}
