/*
 * Adds a maintenance hook to the Logger logging contract.
 */
package io.belnetia.app;

import com.fensadex.Logger;

public interface Maintainable extends Logger {
    void performMaintenance();
}
