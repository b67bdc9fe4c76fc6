package com.zenbevio.nativeinterface;

public final class R {
    private R() {}
}
