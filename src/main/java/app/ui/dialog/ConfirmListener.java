/*
 * Callback receiving true or false from a two-choice dialog.
 */
package app.ui.dialog;

public interface ConfirmListener
{
	public void	onResult(boolean b);
}
