/*
 * Holds three string codes, "1" to "3", matching the numbered list in the comment below.
 */
package com.ralrelin.jroklibrary.base;

public class AppDefs {

    /**
     * 1、金论 2、华视 3、森锐
     */

    public static String jinLun = "1";

    public static String huaShi = "2";

    public static String senRui = "3";
}
