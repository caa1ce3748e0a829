/*
 * Lets a holder clear the remembered text so change tracking starts over.
 */
package com.brilabex.aura.feature.keyboard;

interface OnEditTextResetListener {
    void onTextReset();
}
