// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not served by any
// repository. Written from the app's calls (MessageReceiver): only the members it uses.
package com.tencent.android.tpush;

/** A notification click, as XGPushBaseReceiver reads it from the push service's broadcast. */
public class XGPushClickedResult {

    /** Action type of a click on the notification (the only kind MessageReceiver opens). */
    public static final long NOTIFACTION_CLICKED_TYPE = 0L;

    private final long actionType;
    private final String customContent;

    public XGPushClickedResult(long actionType, String customContent) {
        this.actionType = actionType;
        this.customContent = customContent;
    }

    public long getActionType() {
        return actionType;
    }

    /** The notification's custom content (JSON text), or null when the broadcast had none. */
    public String getCustomContent() {
        return customContent;
    }
}
