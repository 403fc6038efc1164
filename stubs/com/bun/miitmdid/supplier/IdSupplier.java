// Stand-in for the MSA device identifier SDK (1.0.x), which no registry serves: the ids a vendor service gives.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    void shutDown();
}
