// Stand-in for Umeng socialize's Config: the switch for the SDK's own progress dialog (the stand-in shows none).
package com.umeng.socialize;

public class Config {
    public static boolean dialogSwitch = true;
}
