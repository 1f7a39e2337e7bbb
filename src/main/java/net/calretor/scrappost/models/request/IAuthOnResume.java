/*
 * Declares one method, authOnResume, with no arguments or result.
 */
package net.calretor.scrappost.models.request;

public interface IAuthOnResume {
    void authOnResume();
}
