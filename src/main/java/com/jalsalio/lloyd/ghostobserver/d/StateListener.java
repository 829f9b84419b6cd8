/*
 * Callback contract that reports a single on/off state to the implementer.
 */
package com.jalsalio.lloyd.ghostobserver.d;

public interface StateListener {

    void onStateChanged(boolean state);

}
