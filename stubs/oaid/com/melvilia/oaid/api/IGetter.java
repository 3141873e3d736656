// Stand-in for the phone's OAID service (see DeviceID): the callback that receives the device id.
package com.melvilia.oaid.api;

public interface IGetter {
    void onOAIDGetComplete(String oaid);

    void onOAIDGetError(Exception e);
}
