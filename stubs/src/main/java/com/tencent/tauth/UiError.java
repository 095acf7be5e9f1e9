// Stand-in for the Tencent QQ SDK (not served by any registry), written from the app's callers (type only).
package com.tencent.tauth;

public class UiError {
}
