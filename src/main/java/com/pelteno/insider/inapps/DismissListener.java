/*
 * Callback reporting an inapp dismissal: how it was dismissed and the action, with its helper, to carry out.
 */
package com.pelteno.insider.inapps;

public interface DismissListener {

    void dismiss(final int dismissType, final int action, final String actionHelper);

}
