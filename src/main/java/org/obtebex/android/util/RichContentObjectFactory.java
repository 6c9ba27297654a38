package org.obtebex.android.util;

/**
 * The Android factory for the framework's rich content objects, set on a main launch through
 * RichContentObjectFactories. Nothing in the app creates rich content, so it makes none yet.
 */
public class RichContentObjectFactory {
}
