package org.cocos2dx.downloader;

import android.app.Activity;

/**
 * The resource downloader screen that LaunchActivity's downloader branch names.
 */
public class AppDownloaderActivity extends Activity {
}
