// Stand-in for FastBle's BleScanRuleConfig (com.clj.fastble, not served): the service UUIDs a scan filters on and how long it runs.
package com.clj.fastble.scan;

import java.util.UUID;

public class BleScanRuleConfig {
    private UUID[] serviceUuids = new UUID[0];
    private long scanTimeOut = 10000;

    public UUID[] getServiceUuids() {
        return serviceUuids;
    }

    public long getScanTimeOut() {
        return scanTimeOut;
    }

    public static class Builder {
        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setServiceUuids(UUID[] uuids) {
            config.serviceUuids = uuids == null ? new UUID[0] : uuids;
            return this;
        }

        public BleScanRuleConfig build() {
            return config;
        }
    }
}
