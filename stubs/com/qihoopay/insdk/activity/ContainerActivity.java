// Stand-in for the 360 game SDK's ContainerActivity, the host of the SDK's screens; it shows nothing.
package com.qihoopay.insdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
