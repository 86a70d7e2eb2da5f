/*
 * Stand-in for the HuaShi reader SDK (com.huashi.bluetooth), which no registry serves: its log
 * switch.
 */
package com.huashi.bluetooth;

public class HSLOG {
    public static boolean m_Addlog;
}
