/*
 * Stand-in for the U8 host's plug-in parameters (com.u8.sdk.SDKParams): the key/value pairs that
 * the U8 packing tool writes to assets/developer_config.properties and the host reads at start.
 */
package com.u8.sdk;

import java.util.Properties;

public class SDKParams {

    private final Properties values;

    public SDKParams(Properties values) {
        this.values = values;
    }

    /** The value under key, or null when the key is missing. */
    public String getString(String key) {
        return values.getProperty(key);
    }
}
