package org.obtebex.android.util.io;

/**
 * The Android name of the framework's stream helpers; they live in
 * org.obtebex.mobile.util.io.IOUtility.
 */
public class IOUtility extends org.obtebex.mobile.util.io.IOUtility {
}
