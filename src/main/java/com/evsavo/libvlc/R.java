package com.evsavo.libvlc;

public final class R {
}
