// Stand-in for the MSA device identifier SDK (1.0.x): receives the ids once the vendor service answers.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
