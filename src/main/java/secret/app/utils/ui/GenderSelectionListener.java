package secret.app.utils.ui;

public interface GenderSelectionListener {
	/**
	 * @param gender 100 male, 101 female, 102 everyone
	 */
	void onSelect(int gender);

	void onCancel();
}
