package app.ui.dialog;

/**
 * Receives the text confirmed in an InputDialog, as the name of a folder to create.
 */
public interface InputCallback
{
	void createFolder(String newFolder);
}
