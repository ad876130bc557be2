/*
 * Masks a password so that only its first and last characters stay visible and every other
 * position reads as '*'. The masking is computed on each charAt call from the live source, so
 * edits show up without re-wrapping.
 */
package com.mm.neopanicguard.neopg.view;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class CustomPasswordTransformationMethod extends PasswordTransformationMethod {
    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new PasswordCharSequence(source);
    }

    private class PasswordCharSequence implements CharSequence {
        private CharSequence mSource;

        public PasswordCharSequence(CharSequence source) {
            mSource = source;
        }

        public char charAt(int index) {
            // For "abcd", positions 0 and 3 pass through, so the text shows "a**d". For a
            // one-character source, index 0 is both first and last, so it shows unmasked.
            return index == 0 || index == mSource.length() - 1 ? mSource.charAt(index) : '*';
        }

        public int length() {
            return mSource.length();
        }

        public CharSequence subSequence(int start, int end) {
            return mSource.subSequence(start, end);
        }
    }

}
