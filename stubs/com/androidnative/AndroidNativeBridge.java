/* Stand-in for the Android Native Unity plug-in's activity, which the SDK's Unity bridge extends. */
package com.androidnative;

import com.unity3d.player.UnityPlayerActivity;

public class AndroidNativeBridge extends UnityPlayerActivity {
}
