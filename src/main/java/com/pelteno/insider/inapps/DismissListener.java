/*
 * Callback reporting an inapp dismissal with its ids and button event.
 */
package com.pelteno.insider.inapps;

public interface DismissListener {

    void dismiss(final int inappId, final int variantId, final String btnEvent);

}
