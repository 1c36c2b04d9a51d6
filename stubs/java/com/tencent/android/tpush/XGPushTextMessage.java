// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not served by any
// repository. Written from the app's calls (MessageReceiver): only a parameter type there, no
// member of it is read, so it carries nothing.
package com.tencent.android.tpush;

/** Stands for a pass-through message (see XGPushBaseReceiver). */
public class XGPushTextMessage {
}
