/*
 * Integer codes for the request kinds that ProcessQueueExecutor switches on.
 */
package com.solrenex.vsnconnect.executor;

public @interface RequestType {

    int READ_CHAR = 1;
    int WRITE_CHAR = 2;
    int WRITE_DESCRIPTOR = 3;
}
