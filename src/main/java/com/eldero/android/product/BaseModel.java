/*
 * This is the common serializable base for stored entities; the fixed serialVersionUID keeps the
 * serialized form stable while fields stay compatible.
 */
package com.eldero.android.product;

import java.io.Serializable;

/** Base of the app's stored entities: serializable, so they travel in Bundles and Intents. */
public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public BaseModel() {
    }
}
