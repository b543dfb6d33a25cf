// Stand-in for the Tencent QQ SDK (not the SDK itself): a failed QQ call (the stand-in reports none).
package com.tencent.tauth;

public class UiError {
}
