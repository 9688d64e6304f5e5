package com.dormevex.gbaengine;

public final class R {
}
