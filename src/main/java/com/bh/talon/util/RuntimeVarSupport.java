/*
 * Keeps name/value attributes for each thread in a static table keyed by Thread, so every thread
 * sees only its own values. Both accessors lock the class, and every fiftieth setAttribute removes
 * the entries of threads that are no longer alive.
 */
package com.bh.talon.util;

import java.util.Enumeration;
import java.util.Hashtable;

public class RuntimeVarSupport {

    public final static int MAX_WRITES = 50;
    
    private static Hashtable threads = new Hashtable();
    private static int numWrites = 0;
    
    public static synchronized void setAttribute(String name, Object value) {
        // release is only called from here, so the class lock is held while the table is swept.
        release();
        Thread thread      = Thread.currentThread();
        Hashtable attributes = (Hashtable) threads.get(thread);
        if (attributes == null) {
            attributes = new Hashtable();
            threads.put(thread, attributes);
        }
        attributes.put(name, value);
    }

    public static synchronized Object getAttribute(String name) {
        Thread thread      = Thread.currentThread();
        Hashtable attributes = (Hashtable) threads.get(thread);
        if (attributes == null)
            return null;
        return attributes.get(name);
    }

    static void release() {
        // The counter is incremented before the test, so the sweep runs on the 50th write and then
        // restarts the count.
        if (++numWrites < MAX_WRITES)
            return;
        numWrites = 0;
        for (Enumeration e = threads.keys(); e.hasMoreElements();) {
            Thread thread = (Thread)e.nextElement();
            if (!thread.isAlive()) {
                threads.remove(thread);
            }
        }
    }
    
}
