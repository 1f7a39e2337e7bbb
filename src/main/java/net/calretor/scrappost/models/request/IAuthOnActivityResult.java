/*
 * A single callback that takes the three arguments of Activity.onActivityResult.
 */
package net.calretor.scrappost.models.request;

import android.content.Intent;

public interface IAuthOnActivityResult {
    void authActivityResult(int requestCode, int resultCode, Intent data);
}
