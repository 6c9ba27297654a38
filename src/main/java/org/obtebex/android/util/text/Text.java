package org.obtebex.android.util.text;

/**
 * The Android name of the framework's string helpers; the helpers live in
 * org.obtebex.mobile.util.text.Text.
 */
public class Text extends org.obtebex.mobile.util.text.Text {
}
