package com.fennolor.birthdaycardmaker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
