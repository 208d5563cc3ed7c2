/*
 * Declares a single upData callback with no arguments or result.
 */
package com.quamedex.dofuncarhelp.receiver;

public interface UpCloudNewInterface {
    void upData();

}
