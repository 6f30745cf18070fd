/*
 * Logging hook; write accepts a tag and message and discards both.
 */
package com.synofen.remotexy2;

public class DebugLog
{
    public static void write(String tag, String message)
    {
    }
}
