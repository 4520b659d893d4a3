// Stand-in for the GeTui push SDK's command receipt; the app only logs it.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
