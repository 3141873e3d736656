/*
 * Declares only an unchecked exception type for cancelled work.
 */
package com.melvilia.tianxingjian.sdk.xutils.common;

public interface Callback {
    class CancelledException extends RuntimeException {
    }
}
