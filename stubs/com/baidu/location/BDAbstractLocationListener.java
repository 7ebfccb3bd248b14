// Stand-in for the Baidu location SDK's BDAbstractLocationListener: the callback a LocationClient
// hands each fix to, on the main thread.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
