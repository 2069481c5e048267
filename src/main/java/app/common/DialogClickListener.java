/*
 * Abstract, package-private base for dialog button click handlers; declares nothing itself.
 */
package app.common;

import android.content.DialogInterface;

abstract class DialogClickListener implements DialogInterface.OnClickListener
{
}
